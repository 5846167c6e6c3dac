/*
 * Closes one conversation by sending an update of "ConversationStateField" set to CLOSE, and
 * handles the reply. Apart from the brand, the only input is the conversation id. getData
 * serializes the update with requestId. The handler parses a ReqBody string response, logs a trace
 * and reports it as handled.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used for setting CLOSE state to conversation
 */
public class ConversationStateRequest extends ApiRequest<ReqBodyRequest.ReqBodyResponse, ConversationStateRequest> {
    private final static String TAG = "ddi";

    private String conversationId;

    public ConversationStateRequest(String brandId, String conversationId) {
        super(brandId);
        this.conversationId = conversationId;
    }

    @Override
    public final String getData() {
        // The state is hard-wired to CLOSE, so this request cannot set any other conversation
        // state.
        return new UpdateConversationFieldRequest(conversationId, "ConversationStateField", UpdateConversationFieldRequest.ConversationState.CLOSE).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<ReqBodyRequest.ReqBodyResponse, ConversationStateRequest> getResponseHandler() {
        return new Response2<ReqBodyRequest.ReqBodyResponse, ConversationStateRequest>() {
            @Override
            public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                // The response code is not checked; any parsed reply is treated as handled.
                Logger.trace(TAG);
                return true;
            }

            @Override
            public ReqBodyRequest.ReqBodyResponse parse(JSONObject jso) throws JSONException {
                return new ReqBodyRequest.ReqBodyResponse(jso);
            }

            @Override
            public String getMessageType() {
                return null;
            }
        };
    }

}
