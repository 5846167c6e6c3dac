/*
 * Handles the local side of sending an image. start() saves a pending consumer image message
 * asynchronously, and its callback stores the file row synchronously and then notifies the
 * listener. The event id is made once in the constructor and used both for the stored message and
 * for the event that send() publishes, which ties the two together. cancel() and fail() only
 * silence the listener; they undo nothing already stored.
 */
package com.evdedex.internal;

/**
 * The chat message of an image upload. start() stores the image message and its file row and
 * reports both row ids through Listener.onProgress, then Listener.onComplete. Once the image is
 * uploaded, send() publishes the hosted file event with the remote path and the thumbnail.
 */
public class ImageMessageTask {
    private static final String TAG = "ImageMessageTask";

    public interface Listener {
        void onComplete();

        void onProgress(long messageRowId, long fileRowId);
    }

    protected final ConversationController controller;
    protected final String targetId;
    protected final String conversationId;
    public String contentType;
    protected final String thumbnailPath;
    protected final String fullImagePath;
    protected final String extension;
    protected final DeviceInfoHolder deviceInfoHolder;
    protected final String eventId;

    public String relativePath;
    public String fileExtension;
    public String thumbnailDataUri;
    public boolean resend;
    public DeviceInfo deviceInfo;

    protected Listener listener;
    /**
     * -1 means not stored yet. onMessageSaved replaces both, and a null row id from the save also
     * becomes -1.
     */
    protected long messageRowId = -1;
    protected long fileRowId = -1;
    private boolean cancelled;

    public ImageMessageTask(ConversationController controller, String targetId, String conversationId, String contentType,
                            String thumbnailPath, String fullImagePath, String extension, DeviceInfoHolder deviceInfoHolder) {
        this.controller = controller;
        this.targetId = targetId;
        this.conversationId = conversationId;
        this.contentType = contentType;
        this.thumbnailPath = thumbnailPath;
        this.fullImagePath = fullImagePath;
        this.extension = extension;
        this.deviceInfoHolder = deviceInfoHolder;
        // Fixed for the life of the task, so the stored message and the published event share it.
        this.eventId = UniqueIdGenerator.randomId();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the image message (its text is the caption, none) and then its file row, whose local
     * file a resend uploads again, on the database thread.
     */
    public void start() {
        String consumerId = controller.tokenStore.getConsumerId(targetId);
        // The message starts as PENDING, with empty text and the hosted_file content type.
        ChatMessage2 message = new ChatMessage2(consumerId, "", System.currentTimeMillis(), conversationId, eventId,
                ChatMessage2.MessageType.CONSUMER_IMAGE, ChatMessage2.MessageState.PENDING, -1, ContentType.hosted_file.value,
                EncryptionVersion.VALUE_ONE);
        // The callback passes the new row id to onMessageSaved.
        controller.formManager.saveMessage(targetId, message, true).setCallback(new Callback3.Callback2<Long>() {
            @Override
            public void onResult(Long rowId) {
                onMessageSaved(rowId == null ? -1 : rowId);
            }
        }).execute();
    }

    protected final void onMessageSaved(long rowId) {
        messageRowId = rowId;
        FileInfo file = new FileInfo(thumbnailPath, extension, fullImagePath, null, messageRowId);
        // executeSynchronously blocks the calling thread until the file row exists, so fileRowId
        // is set before the listener hears of it.
        fileRowId = controller.eventStore.insertFile(messageRowId, file).executeSynchronously();
        Logger.debug(TAG, "image message stored: message row " + messageRowId + ", file row " + fileRowId);
        // Both rows are stored even after cancel or fail; only the listener calls are skipped.
        // When they run, onProgress always comes before onComplete.
        if (cancelled || listener == null) {
            return;
        }
        listener.onProgress(messageRowId, fileRowId);
        listener.onComplete();
    }

    /**
     * Publishes the hosted file event. relativePath, fileExtension and thumbnailDataUri must be
     * set.
     */
    public void send() {
        FileUploadRequest request = new FileUploadRequest(controller, targetId, targetId, eventId, conversationId);
        // The caption is empty, matching the empty text of the stored message.
        request.setFileMessage("", relativePath, fileExtension, thumbnailDataUri);
        SocketManager.getInstance().send(request);
    }

    /**
     * Stops reporting to the listener.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Silences the listener just as cancel does, and also logs the event id.
     */
    public void fail() {
        cancelled = true;
        Logger.debug(TAG, "image message failed: " + eventId);
    }

    /**
     * Null until relativePath is set.
     */
    public String getRemoteUrl() {
        return relativePath;
    }
}
