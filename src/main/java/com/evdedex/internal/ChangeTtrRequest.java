/*
 * Sends an update of the conversation's "TTRField" with the TTR type given at construction, and
 * handles the reply. getData wraps conversationId, type and ttrValue in an
 * UpdateConversationFieldRequest serialized with requestId. The handler parses a ReqBody string
 * response, logs a trace and reports it as handled.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This method used for changing the ttr type
 */
public class ChangeTtrRequest extends ApiRequest<ReqBodyRequest.ReqBodyResponse, ChangeTtrRequest> {
    private final static String TAG = "dcz";

    private String conversationId;
    private TtrType type;
    private int ttrValue;

    public ChangeTtrRequest(String brandId, String conversationId, TtrType type) {
        super(brandId);
        this.conversationId = conversationId;
        this.type = type;
        // Starts at 0, and getData sends whatever this field holds alongside the type.
        this.ttrValue = 0;
    }

    @Override
    public final String getData() {
        return new UpdateConversationFieldRequest(conversationId, "TTRField", type, ttrValue).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<ReqBodyRequest.ReqBodyResponse, ChangeTtrRequest> getResponseHandler() {
        return new Response2<ReqBodyRequest.ReqBodyResponse, ChangeTtrRequest>() {
            @Override
            public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                // Returns true for any parsed response; its status code is not inspected.
                Logger.trace(TAG);
                return true;
            }

            @Override
            public ReqBodyRequest.ReqBodyResponse parse(JSONObject jso) throws JSONException {
                return new ReqBodyRequest.ReqBodyResponse(jso);
            }

            @Override
            public String getMessageType() {
                return ".ReqBody$StringResp";
            }
        };
    }

}
