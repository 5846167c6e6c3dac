/*
 * Builds the accept-status publish event that reports one status for a list of message sequence
 * numbers in a conversation, and handles its reply. The constructor fixes the event type to
 * AcceptStatusEvent. getData turns the stored fields into a JSON payload tagged with requestId.
 * The response handler parses a PublishEvent response and accepts it without acting on it.
 */
package com.evdedex.internal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update agent of received messages
 */
public class AcceptStatusRequest extends ApiRequest<PublishEventRequest.PublishEventResponse, AcceptStatusRequest> {
    private final static String TAG = "ddc";

    private String conversationId;
    private PublishEventRequest.EventType event;
    private MessageEventType status;
    List<Integer> sequenceIds;
    /**
     * Passed as the last argument of the PublishEventRequest built in getData; it stays null
     * unless a caller assigns it before the payload is built.
     */
    public EventMetadata listener = null;

    public AcceptStatusRequest(String brandId, String conversationId, MessageEventType status, List<Integer> sequenceIds) {
        super(brandId);
        this.event = PublishEventRequest.EventType.AcceptStatusEvent;
        this.conversationId = conversationId;
        this.status = status;
        this.sequenceIds = sequenceIds;
    }

    @Override
    public final String getData() {
        // Copies the boxed list into an int array in list order, so [3, 5, 8] becomes {3, 5, 8}; a
        // null element throws NullPointerException when unboxed.
        int[] sequance = new int[sequenceIds.size()];
        int i = 0;
        for (Integer e : sequenceIds) {
            sequance[i] = e.intValue();
            i++;
        }
        // status.name() sends the enum constant's name as the status string.
        return new PublishEventRequest(conversationId, event, status.name(), sequance, listener).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<PublishEventRequest.PublishEventResponse, AcceptStatusRequest> getResponseHandler() {
        return new Response2<PublishEventRequest.PublishEventResponse, AcceptStatusRequest>() {
            @Override
            public boolean handle(PublishEventRequest.PublishEventResponse publishEventResponse) {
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
