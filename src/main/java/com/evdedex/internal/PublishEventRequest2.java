/*
 * Publishes a content event for one conversation to the socket URL that the brand registry returns
 * for the app id. getData wraps the conversation id, body, event type, content type and event id,
 * then serializes them with the request id. On a response, the handler stores the returned
 * sequence on the published message and on the conversation, then reports the request done to the
 * form manager's logger. A lost request is reported done too, with no sequence stored.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishEventRequest2 extends ApiRequest<PublishEventRequest.PublishEventResponse, PublishEventRequest2> {

    private static final String TAG = "ddl";

    private ConversationController connection;
    String conversationId;
    private final String brandId;
    private final String appId;
    final String eventId;
    /**
     * This is null until setMessage or a subclass assigns it, and getData reads it at send time.
     */
    protected MessageContent bodyEncoder;

    ContentType contentType = ContentType.text_plain;

    private PublishEventRequest.EventType eventType = PublishEventRequest.EventType.ContentEvent;

    public PublishEventRequest2(ConversationController connection, String eventId, String brandId, String appId, String conversationId) {
        super(connection.brandRegistry.getSocketUrl(appId));
        this.connection = connection;
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.appId = appId;
        this.eventId = eventId;
    }


    public void setMessage(String str) {
        this.bodyEncoder = new TextErrorMessage(str);
    }

    @Override
    public String getData() {
        // A new wrapper is built on each call, so later changes to bodyEncoder or contentType are
        // picked up.
        return (new PublishEventRequest(conversationId, bodyEncoder, eventType, contentType, eventId)).toJson(requestId);
    }

    @Override
    public String getRequestName() {
        return TAG;
    }

    @Override
    public final Response2<PublishEventRequest.PublishEventResponse, PublishEventRequest2> getResponseHandler() {
        return new Response2<PublishEventRequest.PublishEventResponse, PublishEventRequest2>() {
            @Override
            public final boolean handle(PublishEventRequest.PublishEventResponse response) {
                int seq = response.body.sequence;
                Logger.debug(TAG, "Got send message response eventId = " + eventId + ", with sequence = " + seq);
                MessageDao messageFileDb = connection.formManager;
                // The message row is matched by event id, brand and conversation, so the sequence
                // lands on the message this request sent. The conversation's sequence is then set
                // to the same value.
                messageFileDb.updateMessageSequence(seq, eventId, brandId, conversationId);
                connection.conversationStore.updateSequence(conversationId, seq);
                connection.formManager.logger.onRequestDone((int) requestId);
                return true;
            }

            @Override
            public final PublishEventRequest.PublishEventResponse parse(JSONObject jSON) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(jSON);
            }

            @Override
            public final String getMessageType() {
                return ".ams.ms.PublishEvent$Response";
            }

            @Override
            public final void onRequestLost() {
                super.onRequestLost();
                Logger.debug(TAG, requestId + ": Request lost (socket closed) for send message request.");
                connection.formManager.logger.onRequestDone((int) requestId);
            }
        };
    }
}
