/*
 * Prepares an image for upload and then drives the upload through its statuses. The constructor
 * reads the EXIF orientation, builds a thumbnail and a full-size bitmap, saves the thumbnail as
 * Base64 and on disk, compresses and saves the full image, and passes both paths to onImagesReady,
 * which creates the message task and attaches its listener; an IOException marks the task failed
 * and is rethrown as ChatException. start() runs the message task; when it completes, an upload
 * URL is requested with the full image size, the bytes are posted to that URL, and FinishUpload
 * marks COMPLETED. Each setStatus call persists the status and the upload state.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUploadTask {
    static final String TAG = "cyr";

    /**
     * May be null; each use of it is guarded.
     */
    ImageUploadListener listener;
    /**
     * Base64 of the thumbnail bytes, set by saveThumbnail and later put into the thumbnail data
     * URI.
     */
    protected String base64Thumbnail = null;
    /**
     * Compressed full image; its length is the size sent when asking for an upload URL, and these
     * bytes are what gets posted.
     */
    protected byte[] fullImageBytes = null;
    FileRecord.LoadStatus status = FileRecord.LoadStatus.NOT_STARTED;
    /**
     * Both stay -1 until the message task reports progress; while fileRowId is -1, setStatus does
     * not update the event store.
     */
    protected long fileRowId=-1;
    protected long uploadedBytes=-1;
    /**
     * Created by onImagesReady as the last step of the constructor, so it is set once construction
     * succeeds.
     */
    protected ImageMessageTask uploadTask;
    String uploadUrl;
    ImageRequest request;

    public ImageUploadTask(ImageRequest imageRequest) throws ChatException {
        this.request = imageRequest;
        new StringBuilder("imageTypeExtension = ").append(this.request.getExtension()).append(", imageContentType = ").append(this.request.getContentType());
        Logger.debug(TAG + Thread.currentThread());
        try {
            Resources resources = SdkCore.instance.appContext.getResources();
            int orientation;
            try {
                ExifInterface exifReader = new ExifInterface(this.request.getLocalPath());
                // A missing tag gives ORIENTATION_NORMAL; only a missing file falls back to 0, and
                // other IOExceptions reach the outer catch.
                orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (FileNotFoundException e) {
                Logger.warn(TAG, "UploadImageTask: cannot get orientation from exif. Using default (0)");
                orientation = 0;
            }

            // In this class both bitmaps come from the request URI with the same orientation and
            // compress flag; only the longest-side limit differs.
            Bitmap thumbnailBitmap = this.createThumbnailBitmap(resources, orientation, request.compressFullImage);
            Bitmap originalBitmap = this.createOriginalBitmap(resources, orientation, request.compressFullImage);

            // Any extension other than jpg or png in any case, including null, becomes JPG before
            // the images are saved.
            if (this.request.getExtension() != null && (this.request.getExtension().equalsIgnoreCase("jpg") || this.request.getExtension().equalsIgnoreCase("png"))) {
            } else {
                this.request.setExtension("jpg".toUpperCase());
            }

            // The thumbnail is saved before the full image, so base64Thumbnail is filled even if
            // saving the full image then fails.
            String thumbnailPath = this.saveThumbnail(thumbnailBitmap);
            String fullImagePath = this.saveFullImage(originalBitmap);
            Logger.debug(TAG);
            this.onImagesReady(thumbnailPath, fullImagePath);
        } catch (IOException e) {
            Logger.error(TAG + Thread.currentThread(), "error resizing or saving image");
            // By this point the constructor has assigned neither uploadTask nor listener, so
            // handleError only records FAILED and saves the upload state.
            this.handleError(e);
            throw new ChatException("error resizing or saving image");
        }
    }

    protected Bitmap createOriginalBitmap(Resources resources, int orientation, boolean compressFullImage) throws IOException, ChatException {
        int fullImageDim = resources.getInteger(AppResources.Integers.full_image_longer_dimension_resize);
        Bitmap originalBitmap = ImageUtils.loadRotatedBitmap(this.request.getUri(), fullImageDim, orientation, compressFullImage);

        new StringBuilder("originalBitmap size (w, h): ").append(originalBitmap.getWidth()).append(", ").append(originalBitmap.getHeight());
        Logger.debug(TAG + Thread.currentThread());
        return originalBitmap;
    }

    protected String saveFullImage(Bitmap bitmap) throws ChatException {
        String fileFullPath = request.getLocalPath();
        // When the request asks for compression, the compressed bytes overwrite the original local
        // file; otherwise they are saved as a new file under the conversation id.
        boolean shouldEraseExisting = request.compressFullImage;

        String extension = this.request.getExtension();
        this.compressFullImage(bitmap, extension);
        String fullImagePath = null;

        if (this.fullImageBytes != null) {
            new StringBuilder("convertAndSaveFullImage: size of full image file (after compression): ").append(this.fullImageBytes.length);
            Logger.debug(TAG);
            Resources resources = SdkCore.instance.appContext.getResources();
            int maxImageSizeKb = resources.getInteger(AppResources.Integers.max_image_size_kb);
            // The limit counts kilobytes of 1000 bytes: a resource value of 500 accepts up to
            // 500,000 bytes and rejects 500,001.
            if (this.fullImageBytes.length <= maxImageSizeKb * 1000) {
                if(shouldEraseExisting) {
                    fullImagePath = ImageUtils.writeBytesToFile(fullImageBytes, new File(fileFullPath));
                } else {
                    fullImagePath = ImageUtils.saveImage(SdkCore.instance.appContext, this.fullImageBytes, this.request.conversationId, ImageUtils.ImageSizeMode.SECOND, extension);
                }
            }
        }

        // A null path covers three cases: compression gave no bytes, the bytes went over the
        // limit, or the write returned null; all of them raise the same too-large error.
        if (fullImagePath == null) {
            Logger.debug(TAG);
            throw new ChatException("File is too large after compression");
        }

        return fullImagePath;
    }

    protected Bitmap createThumbnailBitmap(Resources resources, int orientation, boolean compressFullImage) throws IOException, ChatException {
        int thumbnailDim = resources.getInteger(AppResources.Integers.thumbnail_longer_dimension_resize);
        Bitmap thumbnailBitmap = ImageUtils.loadRotatedBitmap(this.request.getUri(), thumbnailDim, orientation, compressFullImage);

        new StringBuilder("thumbnailBitmap size: ").append(thumbnailBitmap.getWidth()).append(", ").append(thumbnailBitmap.getHeight());
        Logger.debug(TAG + Thread.currentThread());
        return thumbnailBitmap;
    }

    protected String saveThumbnail(Bitmap bitmap) throws ChatException {
        String thumbnailPath = null;
        byte[] thumbnailBytes = null;
        String imageExtension = request.getExtension();
        // The check is case-sensitive: an extension stored as PNG does not match, so the thumbnail
        // is compressed and saved as jpg.
        if (imageExtension.equals("jpg") || imageExtension.equals("png")) {
        } else {
            imageExtension = "jpg";
        }
        thumbnailBytes = ImageUtils.compressBitmap(bitmap, 100, imageExtension);

        if (thumbnailBytes != null) {
            this.base64Thumbnail = ImageUtils.bytesToBase64(thumbnailBytes);
            new StringBuilder("run: Thumbnail Base64: ").append(this.base64Thumbnail);
            Logger.debug(TAG + Thread.currentThread());
            // Saved in FIRST size mode, while the full image uses SECOND.
            thumbnailPath = ImageUtils.saveImage(SdkCore.instance.appContext, thumbnailBytes, this.request.conversationId, ImageUtils.ImageSizeMode.FIRST, imageExtension);
        }

        if (thumbnailPath == null) {
            Logger.error(TAG + Thread.currentThread(), "run: Could not save image thumbnail to disk");
            throw new ChatException("Could not save thumbnailBitmap image to disk");
        }

        return thumbnailPath;
    }

    protected final void compressFullImage(Bitmap bitmap, String extension) {
        Context fullImageContext = SdkCore.instance.appContext;
        Resources fullImageResources = fullImageContext.getResources();
        int fullImageCompressRate = fullImageResources.getInteger(AppResources.Integers.full_image_compression_rate);
        "convertAndSaveFullImage: compression rate for full image: ".concat(String.valueOf(fullImageCompressRate));
        Logger.debug(TAG);
        // Quality comes from a resource; a null result is treated as a failure by saveFullImage.
        this.fullImageBytes = ImageUtils.compressBitmap(bitmap, fullImageCompressRate, extension);
    }

    protected void onImagesReady(String localPath1, String localPath2) {
        // The thumbnail and full image paths go to the new message task in that order, along with
        // the request's target, conversation, type and extension.
        uploadTask = new ImageMessageTask(
                SdkHolder.getInstance().getController(),
                this.request.targetId, this.request.conversationId,
                this.request.getContentType(),
                localPath1,
                localPath2,
                this.request.getExtension(),
                this.request.deviceInfoHolder);
        // cancel() attaches this task's listener to the new message task, so it must come after
        // the assignment above.
        cancel();
    }

    protected final void cancel() {
        // Progress reports carry the row id and byte count that later status updates use;
        // completion of the message task leads to the URL request.
        this.uploadTask.setListener(new ImageMessageTask.Listener() {
            @Override
            public void onComplete() {
                requestUploadUrl();
            }

            @Override
            public void onProgress(long bytes, long rowId) {
                fileRowId = rowId;
                uploadedBytes = bytes;
                if(listener!=null)
                    listener.onUploadStarted();
            }
        });
    }

    private void requestUploadUrl() {
        setStatus(FileRecord.LoadStatus.REQUESTING_URL);
        Logger.debug(TAG + Thread.currentThread());
        // Needs fullImageBytes to be set, as its length is sent with the request; the reply goes
        // to StartUploadWithUrl.
        SocketManager.getInstance().send(new GetMessagesRequest(SdkHolder.getInstance().getController(),
                request.targetId, fullImageBytes.length, request.getExtension(), new StartUploadWithUrl(this)));
    }

    public final void onConnectionUnavailable2() {
        // Only cancels the message task; the status is left unchanged.
        if (uploadTask != null)
            uploadTask.cancel();
    }

    public final void start() {
        Logger.debug(TAG + Thread.currentThread());
        // Only a task that has not started runs; a second start() does nothing.
        if (status == FileRecord.LoadStatus.NOT_STARTED) {
            setStatus(FileRecord.LoadStatus.PROCESSING);
            uploadTask.start();
        }
    }

    public final void onConnectionUnavailable() {
        handleError(new Exception("Failed to upload. connection unavailable"));
    }

    void handleError(Throwable t) {
        new StringBuilder("onUploadFailed. ").append(t.getMessage());
        Logger.debug(TAG);
        // The message task is failed first, then the status is set, then the listener is told.
        if(uploadTask!=null)
            uploadTask.fail();
        setStatus(FileRecord.LoadStatus.FAILED);
        if (listener != null) {
            listener.onUploadFailed(this, t);
        }
    }

    private void saveUploadState() {
        SdkHolder.getInstance().getController().formManager.updateFileRowId(uploadedBytes, fileRowId).run();
    }

    void uploadSwift(TempUrlSignature queryParams) {
        Logger.debug(TAG + Thread.currentThread());

        setStatus(FileRecord.LoadStatus.UPLOADING);

        // The posted body is the whole compressed full image, sent to uploadUrl on the swift
        // domain with the signed query params; FinishUpload handles the reply.
        PlainTextPostRequest swiftUploader = new PlainTextPostRequest(request.swiftDomain, uploadUrl, queryParams, new FinishUpload(this), fullImageBytes);
        swiftUploader.execute();
    }

    protected final void sendToServer() {
        Logger.debug(TAG + Thread.currentThread());
        // Copies the upload URL, extension and device info into the message task and builds a data
        // URI of the form data:<type>;base64,<thumbnail> from its content type and the thumbnail
        // Base64.
        uploadTask.relativePath = uploadUrl;
        uploadTask.fileExtension = request.getExtension();
        uploadTask.thumbnailDataUri = "data:" + uploadTask.contentType + ";base64," + base64Thumbnail;
        uploadTask.resend = false;
        uploadTask.deviceInfo = request.deviceInfo;
        uploadTask.send();
    }

    public final void setStatus(FileRecord.LoadStatus loadStatus) {
        status = loadStatus;
        new StringBuilder("set file status: ").append(loadStatus).append(" mFileRowId = ").append(fileRowId);
        Logger.debug(TAG + Thread.currentThread());
        if(fileRowId!=-1)
            SdkHolder.getInstance().getController().eventStore.updateStatus(fileRowId, status);
        saveUploadState();
    }

    public final long getUploadedBytes() {
        return uploadedBytes;
    }

    public final boolean isFailed() {
        return status == FileRecord.LoadStatus.FAILED;
    }

    public final String getRemoteUrl() {
        // Null until the message task exists.
        return uploadTask != null? uploadTask.getRemoteUrl() : null;
    }

    static final class StartUploadWithUrl implements UrlCallback {
        final ImageUploadTask task;

        StartUploadWithUrl(ImageUploadTask task) {
            this.task = task;
        }

        @Override
        public final void onResponse(RelativeUrlInfo urlInfo) {
            new StringBuilder("URL ready!!").append(urlInfo.relativePath);
            Logger.debug(ImageUploadTask.TAG + Thread.currentThread());
            // The URL is stored even when the task has already failed; the upload itself starts
            // only while the task is not failed.
            task.uploadUrl = urlInfo.relativePath;
            SdkHolder.getInstance().getController().eventStore.updateSwiftPath(task.fileRowId, task.uploadUrl);

            if (!task.isFailed()) {
                task.uploadSwift(urlInfo.queryParams);
            }
        }

        @Override
        public final void onUrl(String errorMessage) {
            if (!task.isFailed())
                task.handleError(new Exception("failed to generate url." + errorMessage));
        }
    }

    static final class FinishUpload implements Callback2 {

        final ImageUploadTask task;

        FinishUpload(ImageUploadTask task) {
            this.task = task;
        }

        @Override
        public final void onSuccess(Object obj) {
            // A success arriving after a failure is ignored, so a failed task does not turn
            // COMPLETED here.
            if (task.isFailed()) {
                return;
            }

            Logger.debug(ImageUploadTask.TAG + Thread.currentThread());
            task.setStatus(FileRecord.LoadStatus.COMPLETED);

            if (task.listener != null) {
                task.listener.onUploadCompleted(task);
            }
        }

        @Override
        public final void onError(Throwable th) {
            if(task.isFailed()) return;

            task.handleError(new Exception("failed to upload to swift " + th.getMessage()));
        }
    }
}
