/*
 * Publishes an encrypted form submission using its own copies of the conversation, event id,
 * content type and body, which getData serializes instead of the parent's fields. The body is
 * built from the cipher key and IV in the constructor, and rebuilt whenever setMessage is called.
 */
package com.evdedex.internal;

public class SecureFormSubmitRequest extends PublishEventRequest2 {

    private static final String TAG = "ddj";

    private String cipherKey;
    private String cipherIv;

    public SecureFormSubmitRequest(ConversationController connection, String eventId, String brandId, String appId, String conversationId, String cipherKey, String cipherIv) {
        super(connection, eventId, brandId, appId, conversationId);
        this.connection2 = connection;
        this.conversationId2 = conversationId;
        this.brandId3 = brandId;
        this.userId = appId;
        this.eventId2 = eventId;
        this.cipherKey = cipherKey;
        this.cipherIv = cipherIv;
        // The body is ready from construction, so calling setMessage is not required before
        // getData.
        this.bodyEncoder2 = new FormSubmitContent(this.cipherKey, this.cipherIv);
    }

    private String conversationId2;
    private final String brandId3;
    private final String userId;
    protected MessageContent bodyEncoder2;
    private ContentType contentType2 = ContentType.forms_secure_submission;
    private PublishEventRequest.EventType eventType2 = PublishEventRequest.EventType.ContentEvent;
    private ConversationController connection2;

    private final String eventId2;

    @Override
    public final String getRequestName() {
        return TAG;
    }

    // The message text is ignored; the body is always the encrypted form submission.
    @Override
    public final void setMessage(String str) {
        this.bodyEncoder2 = new FormSubmitContent(this.cipherKey,this.cipherIv);
    }

    @Override
    public final String getData() {
        // Only this class's fields are read, so the parent's bodyEncoder and contentType never
        // affect what is sent.
        return (new PublishEventRequest(conversationId2, bodyEncoder2, eventType2, contentType2, eventId2)).toJson(requestId);
    }

}
