package com.evdedex.internal;

/**
 * Handles the downloaded image bytes, or the download error.
 */
final class FileDownloadTask$2 implements Callback2 {
    final FileDownloadTask task;

    FileDownloadTask$2(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(Object obj) {
        final byte[] imageData = (byte[]) obj;
        // Bytes that arrive after the task failed are neither saved nor recorded.
        if (!this.task.isFailed()) {
            Logger.debug(FileDownloadTask.TAG + Thread.currentThread());
            final String fileName = ImageUtils.saveImage(this.task.params.context, imageData, this.task.params.conversationId, ImageUtils.ImageSizeMode.SECOND, null);
            new Callback3<>(new FilesTable.SaveLocalUrl(SdkHolder.getInstance().getController().eventStore, fileName, this.task.fileRowId))
                    .setCallback(new FileDownloadTask$2$1(this, fileName))
                    .execute();
        }
    }

    @Override
    public final void onError(Throwable th) {
        // th must be an Exception, otherwise the cast throws.
        Exception exc = (Exception) th;
        if (!this.task.isFailed()) {
            this.task.handleError(new Exception("failed to Download from swift " + exc.getMessage()));
        }
    }
}
