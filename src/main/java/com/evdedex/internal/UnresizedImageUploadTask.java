/*
 * Upload task for an image whose files already exist on disk. Instead of resizing from the URI, it
 * loads the full image from the request's local path and the thumbnail from its second local path,
 * compresses them only to fill fullImageBytes and base64Thumbnail, and returns the existing paths.
 * It then builds an UnresizedLazyTask that also carries the remote path, file size and row id. The
 * superclass constructor calls these overrides, so they run before this constructor sets
 * fileRowId.
 */
package com.evdedex.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.IOException;

public class UnresizedImageUploadTask extends ImageUploadTask {
    private static final String TAG = "cyp";

    public UnresizedImageUploadTask(ImageUploadRequest request) throws ChatException {
        super(request);
        // Set only after super() returns, so status updates during construction still see -1 and
        // skip the event store.
        this.fileRowId = request.rowId;
        new StringBuilder("imageTypeExtension = ").append(this.request.getExtension()).append(", imageContentType = ").append(this.request.getContentType());
        Logger.debug(TAG + Thread.currentThread());
    }

    @Override
    protected final Bitmap createOriginalBitmap(Resources resources, int orientation, boolean compressFullImage) throws IOException, ChatException {
        Bitmap originalBitmap = ImageUtils.loadThumbnail(this.request.getLocalPath());
        new StringBuilder("originalBitmap size (w, h): ").append(originalBitmap.getWidth()).append(", ").append(originalBitmap.getHeight());
        Logger.debug(TAG + Thread.currentThread());
        return originalBitmap;
    }

    @Override
    protected final String saveFullImage(Bitmap bitmap) throws ChatException {
        // The compressed bytes are kept for the upload but not written; the existing local file
        // path is returned unchanged.
        compressFullImage(bitmap, this.request.getExtension());
        return this.request.getLocalPath();
    }

    @Override
    protected final Bitmap createThumbnailBitmap(Resources resources, int orientation, boolean compressFullImage) throws IOException, ChatException {
        return ImageUtils.loadThumbnail(((ImageUploadRequest)request).localPath2);
    }

    @Override
    protected final String saveThumbnail(Bitmap bitmap) throws ChatException {
        // Unlike the base class, the extension is used as is, and a null result returns null
        // instead of throwing.
        byte[] thumbnailBytes = ImageUtils.compressBitmap(bitmap, 100, this.request.getExtension());
        if (thumbnailBytes == null) {
            return null;
        } else {
            this.base64Thumbnail = ImageUtils.bytesToBase64(thumbnailBytes);
            new StringBuilder("processThumbnailImage: Thumbnail Base64: ").append(this.base64Thumbnail);
            Logger.debug(TAG + Thread.currentThread());
            return ((ImageUploadRequest)this.request).localPath2;
        }
    }

    @Override
    protected final void onImagesReady(String localPath1, String localPath2) {
        // Passes the remote path, file size and row id from the request on to the lazy task, which
        // the base class does not.
        uploadTask = new UnresizedLazyTask(
                SdkHolder.getInstance().getController(),
                this.request.targetId, this.request.conversationId,
                this.request.getContentType(),
                localPath1,
                localPath2,
                this.request.getExtension(),
                ((ImageUploadRequest) this.request).remotePath,
                this.request.deviceInfoHolder,
                ((ImageUploadRequest)this.request).fileSize,
                ((ImageUploadRequest)this.request).rowId);
        cancel();
    }
}
