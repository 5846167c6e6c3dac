/*
 * Builds a publish-event request marked as a hosted file. setFileMessage sets the body, and the
 * parent's getData serializes it.
 */
package com.evdedex.internal;

public class FileUploadRequest extends PublishEventRequest2 {

    private static final String TAG = "ddk";

    public FileUploadRequest(ConversationController connection, String brandId, String appId, String eventId,
                             String conversationId)
    {
        super(connection, eventId, brandId, appId, conversationId);
        // This replaces the parent's text_plain default, so the serialized event carries the
        // hosted-file content type.
        this.contentType = ContentType.hosted_file;
    }

    public final void setFileMessage(String caption, String relativePath, String fileType, String previewImage) {
        this.bodyEncoder =  new HostedFileMessage(caption, relativePath, fileType, previewImage);
    }

    @Override
    public final String getRequestName() {
        return TAG;
    }
}
