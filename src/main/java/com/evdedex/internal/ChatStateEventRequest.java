/*
 * Publishes the visitor's chat state for one conversation as a ChatStateEvent and handles the
 * reply. The event type is fixed in the constructor. getData builds the PublishEventRequest from
 * conversationId, event and the ChatState and serializes it with requestId. The response handler
 * parses a PublishEvent response and accepts it unconditionally.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update agent of visitor chat state
 */
public class ChatStateEventRequest extends ApiRequest<PublishEventRequest.PublishEventResponse, ChatStateEventRequest> {
    private final static String TAG = "dda";

    private String conversationId;
    private PublishEventRequest.EventType event;
    private ChatState context;

    public ChatStateEventRequest(String brandId, String conversationId, ChatState context) {
        super(brandId);
        this.event = PublishEventRequest.EventType.ChatStateEvent;
        this.conversationId = conversationId;
        this.context = context;
    }

    @Override
    public final String getData() {
        // Uses the three-argument PublishEventRequest form, without the status string, sequence
        // numbers or metadata that the accept-status request supplies.
        return new PublishEventRequest(conversationId, event, context).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<PublishEventRequest.PublishEventResponse, ChatStateEventRequest> getResponseHandler() {
        return new Response2<PublishEventRequest.PublishEventResponse, ChatStateEventRequest>() {
            @Override
            public boolean handle(PublishEventRequest.PublishEventResponse publishEventResponse) {
                // Every parsed response counts as handled, and nothing is read from it.
                return true;
            }

            @Override
            public PublishEventRequest.PublishEventResponse parse(JSONObject jso) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(jso);
            }

            @Override
            public String getMessageType() {
                return ".ams.ms.PublishEvent$Response";
            }
        };
    }
}
