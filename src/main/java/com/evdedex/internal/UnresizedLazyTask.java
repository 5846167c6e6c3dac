/*
 * Stands for an image message whose rows and remote path already exist. The constructor fills the
 * inherited path and row fields, and start looks up the file row to find its message row. It then
 * reports both ids at once, with no resize or upload step.
 */
package com.evdedex.internal;

/**
 * The chat message of an image that is uploaded as it is (a resend). The message and file rows
 * exist already, so start() only reports their ids; the remote path is known from before.
 */
public class UnresizedLazyTask extends ImageMessageTask {
    private final long fileSize;

    public UnresizedLazyTask(ConversationController controller, String targetId, String conversationId, String contentType,
                             String thumbnailPath, String fullImagePath, String extension, String remotePath,
                             DeviceInfoHolder deviceInfoHolder, long fileSize, long rowId) {
        super(controller, targetId, conversationId, contentType, thumbnailPath, fullImagePath, extension, deviceInfoHolder);
        this.relativePath = remotePath;
        this.fileSize = fileSize;
        this.fileRowId = rowId;
    }

    @Override
    public void start() {
        FileInfo file = controller.eventStore.getFileById(fileRowId);
        // A missing file row gives message row -1.
        messageRowId = file == null ? -1 : file.relatedMessageRowId;
        if (listener != null) {
            listener.onProgress(messageRowId, fileRowId);
            listener.onComplete();
        }
    }
}
