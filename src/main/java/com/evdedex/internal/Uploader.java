/*
 * Starts image uploads on a background thread and tracks each running ImageUploadTask until it
 * reports back. Both public upload methods end in startUpload, which reads the file row, builds an
 * ImageUploadRequest and picks the task type by whether that row exists. The task calls back this
 * object as its ImageUploadListener. Each task and its caller's listener are kept in tasks and
 * listeners, which are concurrent collections because they are written from the background thread.
 * Both entries are removed when the task completes or fails.
 */
package com.evdedex.internal;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads images (controller.uploader). A new image (no file row yet) is resized and stored as an
 * image message with its file row (ImageUploadTask); the image of a stored image message is read
 * from its local paths as it is (UnresizedImageUploadTask). Then an upload URL is requested, the
 * bytes are stored and the hosted file event is published. Each running upload stays in tasks
 * until it completes or fails.
 */
public class Uploader implements ImageUploadListener {
    private static final String TAG = "Uploader";

    /**
     * Result of one upload.
     */
    public interface UploadListener {
        void onComplete();

        void onError(Throwable th);
    }

    /**
     * Result of one download.
     */
    public interface DownloadListener {
        void onComplete();

        void onError(Throwable th);
    }

    private final ConversationController controller;
    private final Context context;
    /**
     * An entry is added just before the task starts and is removed in either callback.
     */
    public final List<ImageUploadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Maps each running task to the listener of the caller that started it.
     */
    private final Map<ImageUploadTask, UploadListener> listeners = new ConcurrentHashMap<>();

    public Uploader(ConversationController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * Uploads the image of the message row messageRowId, whose file row is fileRowId, or (rows -1)
     * the image at imagePath as a new image message.
     */
    public final void upload(String brandId, String targetId, String imagePath, long messageRowId, long fileRowId, UploadListener listener) {
        Logger.debug(TAG, "upload: message row " + messageRowId + ", file row " + fileRowId);
        // messageRowId is only logged; the file row decides which task runs.
        startUpload(brandId, targetId, imagePath, fileRowId, listener);
    }

    /**
     * Uploads again the image of the stored message eventId (a resend), whose file row is
     * fileRowId; text is the message's text.
     */
    public final void upload(String brandId, String targetId, String text, String eventId, long originalTime, long fileRowId, UploadListener listener) {
        Logger.debug(TAG, "resend upload: eventId " + eventId + ", time " + originalTime + ", file row " + fileRowId);
        startUpload(brandId, targetId, text, fileRowId, listener);
    }

    /**
     * The images are read and compressed on a background thread; a failure there reaches the
     * listener as onError.
     */
    private void startUpload(final String brandId, final String targetId, final String imagePath, final long fileRowId, final UploadListener listener) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileInfo file = controller.eventStore.getFileById(fileRowId);
                // A stored image message's image is its file row's local file (a resend passes the
                // message's text).
                String path = file != null ? file.localUrl : imagePath;
                ConversationModel conversation = controller.conversationStore.getConversation(targetId);

                ImageUploadRequest request = new ImageUploadRequest();
                request.setImageUri(path);
                request.setUri(Uri.fromFile(new File(path)));
                request.targetId = targetId;
                // A missing conversation makes the target id the conversation id.
                request.conversationId = conversation != null ? conversation.conversationId : targetId;
                request.swiftDomain = controller.brandRegistry.getAccountValue(brandId, "swift");
                request.rowId = fileRowId;
                // With a file row, the stored preview and swift path are reused; a new image has
                // no remote path yet.
                request.localPath2 = file != null ? file.preview : path;
                request.remotePath = file != null ? file.swiftPath : null;
                request.fileSize = new File(path).length();
                request.deviceInfoHolder = new DeviceInfoHolder();
                request.build(0, context);
                try {
                    // No file row means a new image, which ImageUploadTask resizes and stores; an
                    // existing row gets the as-is task.
                    ImageUploadTask task = file == null ? new ImageUploadTask(request) : new UnresizedImageUploadTask(request);
                    task.listener = Uploader.this;
                    // The listener is registered before start, so a callback that arrives during
                    // start still finds it.
                    listeners.put(task, listener);
                    tasks.add(task);
                    task.start();
                } catch (ChatException e) {
                    Logger.error(TAG, "upload failed: " + e.getMessage());
                    listener.onError(e);
                }
            }
        });
    }

    @Override
    public final void onUploadStarted() {
        Logger.debug(TAG);
    }

    /**
     * The file is stored: the hosted file event is published and the upload is done.
     */
    @Override
    public final void onUploadCompleted(ImageUploadTask task) {
        // sendToServer runs before the task is dropped and before the caller hears onComplete, so
        // completion means the event has been published.
        task.sendToServer();
        tasks.remove(task);
        // remove returns null for a task already handled, so each listener is told at most once.
        UploadListener listener = listeners.remove(task);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public final void onUploadFailed(ImageUploadTask task, Throwable throwable) {
        // A failure drops the task the same way but never calls sendToServer.
        tasks.remove(task);
        UploadListener listener = listeners.remove(task);
        if (listener != null) {
            listener.onError(throwable);
        }
    }
}
