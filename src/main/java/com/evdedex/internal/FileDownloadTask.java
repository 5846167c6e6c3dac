/*
 * Drives one file download through its statuses and persists each change. start() moves a fresh
 * task to PROCESSING and tells the listener; StartDownloadWithUrl then takes the generated URL,
 * stores it as the row's swift path, switches to DOWNLOADING and runs an ImageDownloader;
 * SaveDownloadedImage writes the bytes to disk and records the local file name, and
 * CompleteAfterSave marks COMPLETED and reports the file name. Every setStatus call writes to the
 * event store when a row id is known and then saves the download state. Once the task is FAILED,
 * the URL and download callbacks do not advance the chain.
 */
package com.evdedex.internal;

public class FileDownloadTask {
    static final String TAG = "cyl";
    public static String IMAGES_DIRECTORY = "images";
    private FileRecord.LoadStatus status = FileRecord.LoadStatus.NOT_STARTED;
    DownloadListener listener;
    /**
     * -1 means no row is known, and setStatus then skips the event-store update; the constructor
     * sets it from the message row id.
     */
    long fileRowId = -1;
    FileDownloadParams params;
    String url;

    public FileDownloadTask(FileDownloadParams params) {
        this.params = params;
        fileRowId = params.messageRowId;
    }

    public final void start() {
        Logger.debug(TAG + Thread.currentThread());

        // Only a task that has not started can start, so repeated calls do nothing; the listener
        // must be set before this call, since it is used here without a null check.
        if (status == FileRecord.LoadStatus.NOT_STARTED) {
            setStatus(FileRecord.LoadStatus.PROCESSING);
            listener.onDownloadStarted();
        }
    }

    private void saveDownloadState() {
        // Builds the update for the conversation and message row ids and runs it straight away
        // through run().
        SdkHolder.getInstance().getController().formManager.updateFileRowId(params.conversationRowId, params.messageRowId).run();
    }

    public final void onConnectionUnavailable() {
        handleError(new Exception("Failed to Download. connection unavailable"));
    }

    void handleError(Throwable t) {
        new StringBuilder("onDownloadFailed. ").append(t.getMessage());
        Logger.debug(TAG);
        // The status becomes FAILED before the listener hears of it, so callbacks arriving later
        // see isFailed() and stop.
        setStatus(FileRecord.LoadStatus.FAILED);
        if (listener != null) {
            listener.onDownloadFailed(this, t);
        }
    }

    public final void setStatus(FileRecord.LoadStatus loadStatus) {
        status = loadStatus;
        new StringBuilder("set file status: ").append(loadStatus).append(" mFileRowId = ").append(fileRowId);
        Logger.debug(TAG + Thread.currentThread());

        // The status is kept in memory even when no row is known; only the persisted copy is
        // skipped.
        if(fileRowId!=-1) {
            SdkHolder.getInstance().getController().eventStore.updateStatus(fileRowId, status);
        }
        saveDownloadState();
    }

    public final boolean isFailed() {
        return status == FileRecord.LoadStatus.FAILED;
    }

    /**
     * Receives the generated download URL and starts the download.
     */
    static final class StartDownloadWithUrl implements UrlCallback {
        final FileDownloadTask task;

        StartDownloadWithUrl(FileDownloadTask task) {
            this.task = task;
        }

        @Override
        public final void onResponse(RelativeUrlInfo urlInfo) {
            new StringBuilder("URL ready!!").append(urlInfo.relativePath);
            Logger.debug(FileDownloadTask.TAG + Thread.currentThread());
            // The URL is saved on the task and in the store even if the task has already failed;
            // only the download is skipped then.
            task.url = urlInfo.relativePath;
            SdkHolder.getInstance().getController().eventStore.updateSwiftPath(task.fileRowId, task.url);

            if (!task.isFailed()) {
                Logger.debug(FileDownloadTask.TAG + Thread.currentThread());

                task.setStatus(FileRecord.LoadStatus.DOWNLOADING);

                // The downloaded bytes go to SaveDownloadedImage, which continues the chain.
                new ImageDownloader(task.params.swiftDomain, task.url, urlInfo.queryParams, new SaveDownloadedImage(task)).execute();
            }
        }

        @Override
        public final void onUrl(String errorMessage) {
            // A task that has already failed is not failed again here, so the listener is not told
            // twice.
            if (!task.isFailed())
                task.handleError(new Exception("failed to generate url." + errorMessage));
        }
    }

    static final class SaveDownloadedImage implements Callback2 {
        final FileDownloadTask task;

        SaveDownloadedImage(FileDownloadTask task) {
            this.task = task;
        }

        @Override
        public final void onSuccess(Object obj) {
            final byte[] imageData = (byte[]) obj;
            if (!this.task.isFailed()) {
                Logger.debug(FileDownloadTask.TAG + Thread.currentThread());
                // Saves the bytes under the conversation id in SECOND size mode with no extension
                // given, and returns the file name used as the local URL.
                final String fileName = ImageUtils.saveImage(this.task.params.context, imageData, this.task.params.conversationId, ImageUtils.ImageSizeMode.SECOND, null);
                // The file name is written to the files table through SaveLocalUrl, with
                // CompleteAfterSave set as the result callback of that save.
                new Callback3<>(new FilesTable.SaveLocalUrl(SdkHolder.getInstance().getController().eventStore, fileName, this.task.fileRowId))
                        .setCallback(new CompleteAfterSave(this, fileName))
                        .execute();
            }
        }

        @Override
        public final void onError(Throwable th) {
            // Expects an Exception; its message is added to the failure text passed on to
            // handleError.
            Exception exc = (Exception) th;
            if (!this.task.isFailed()) {
                this.task.handleError(new Exception("failed to Download from swift " + exc.getMessage()));
            }
        }

        static final class CompleteAfterSave implements Callback3.Callback2 {
            final String fileName;
            final SaveDownloadedImage callback;

            CompleteAfterSave(SaveDownloadedImage callback, String fileName) {
                this.callback = callback;
                this.fileName = fileName;
            }

            @Override
            public final void onResult(Object obj) {
                FileDownloadTask task = this.callback.task;
                // Marks COMPLETED, which also persists the status, before telling the listener the
                // saved file name.
                task.setStatus(FileRecord.LoadStatus.COMPLETED);

                if (task.listener != null) {
                    task.listener.onDownloadCompleted(this.fileName);
                }
            }
        }
    }
}
