/*
 * Builds a publish-event request for one dialog in one of three shapes chosen by EventType: a
 * content message, a chat-state change, or an accept status over sequence numbers. Each
 * constructor fills only the fields its shape needs, and fillBody reads only those, so the type
 * passed in must match the constructor used. PublishEventResponse reads the reply's sequence
 * number.
 */
package com.evdedex.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublishEventRequest extends BodyRequest {
    String dialogId;
    ChatState chatState;
    MessageContent content;
    private EventMetadata metadata;
    private EventType eventType;
    private ContentType contentInfo;
    private String eventId;
    String status;
    int[] sequenceList;

    public PublishEventRequest(String dialogId, MessageContent content, EventType eventType, ContentType contentType, String eventId) {
        this.content = content;
        this.dialogId = dialogId;
        this.contentInfo = contentType;
        this.eventType = eventType;
        this.eventId = eventId;
    }
    public PublishEventRequest(String dialogId, EventType eventType, ChatState chatState) {
        this.dialogId = dialogId;
        this.eventType = eventType;
        this.chatState = chatState;
    }
    public PublishEventRequest(String dialogId, EventType eventType, String status, int[] sequenceList, EventMetadata metadata) {
        this.dialogId = dialogId;
        this.eventType = eventType;
        this.status = status;
        this.sequenceList = sequenceList;
        this.metadata = metadata;
    }

    /**
     * Constant names are sent as the event "type" text, so renaming one changes what goes on the
     * wire.
     */
    public enum EventType {
        ContentEvent,
        ChatStateEvent,
        AcceptStatusEvent
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        // A local body is built on each call, so repeated calls start from empty rather than
        // adding to earlier output.
        JSONObject body = new JSONObject();
        body.put("dialogId", this.dialogId);

        JSONObject event = new JSONObject();
        event.put("type", this.eventType.name());

        switch (this.eventType) {
            case ContentEvent:
                // Needs contentInfo and content, set only by the content constructor; the other
                // constructors leave them null.
                event.put("contentType", this.contentInfo.value);
                event.put("message", this.content.getMessage());
                // eventId sits on the outer body beside dialogId, not inside the event.
                body.put("eventId", this.eventId);
                break;
            case ChatStateEvent:
                event.put("chatState", this.chatState.name());
                break;
            case AcceptStatusEvent:
                event.put("status", this.status);
                JSONArray sequences = new JSONArray();
                // sequenceList must be non-null; for example {3, 5} becomes [3,5], and an empty
                // array gives [].
                for (int i = 0; i < this.sequenceList.length; i++) {
                    sequences.put(this.sequenceList[i]);
                }
                event.put("sequenceList", sequences);

                // Metadata goes on the top-level request beside "body", and is left out when null.
                if (this.metadata != null) jsonRequest.put("metadata", this.metadata.metadata);

                break;
        }

        body.put("event", event);
        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.ms.PublishEvent";
    }

    public final static class PublishEventResponse extends BaseResponse<PublishEventResponse.PublishEventBody> {
        public PublishEventBody body = new PublishEventBody();

        public PublishEventResponse(JSONObject object) throws JSONException {
            super(object);

            // getJSONObject throws when "body" is missing; within it, a missing or non-numeric
            // sequence gives -1.
            final JSONObject bodyObject = object.getJSONObject("body");
            if (bodyObject != null) {
                this.body.sequence = bodyObject.optInt("sequence", -1);
            }
        }

        public final static class PublishEventBody {
            public int sequence;
        }
    }
}
