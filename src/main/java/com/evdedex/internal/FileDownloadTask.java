package com.evdedex.internal;

/**
 * Tracks one file download, writes every status change to storage, and reports to the listener.
 */
public class FileDownloadTask {
    static final String TAG = "cyl";
    public static String IMAGES_DIRECTORY = "images";
    private FileRecord.LoadStatus status = FileRecord.LoadStatus.NOT_STARTED;
    DownloadListener listener;
    /**
     * -1 means no files-table row, so status goes only to the message store.
     */
    long fileRowId = -1;
    FileDownloadParams params;
    String url;

    public FileDownloadTask(FileDownloadParams params) {
        this.params = params;
        fileRowId = params.messageRowId;
    }

    /**
     * Only the first call from NOT_STARTED moves to PROCESSING and notifies. Later calls do
     * nothing. The listener must already be set, since it is not null-checked here.
     */
    public final void start() {
        Logger.debug(TAG + Thread.currentThread());

        if (status == FileRecord.LoadStatus.NOT_STARTED) {
            setStatus(FileRecord.LoadStatus.PROCESSING);
            listener.onDownloadStarted();
        }
    }

    private void saveDownloadState() {
        SdkHolder.getInstance().getController().formManager.updateFileRowId(params.conversationRowId, params.messageRowId).run();
    }

    public final void onConnectionUnavailable() {
        handleError(new Exception("Failed to Download. connection unavailable"));
    }

    /**
     * FAILED is set before the listener is told, so isFailed() is already true inside
     * onDownloadFailed.
     */
    void handleError(Throwable t) {
        new StringBuilder("onDownloadFailed. ").append(t.getMessage());
        Logger.debug(TAG);
        setStatus(FileRecord.LoadStatus.FAILED);
        if (listener != null) {
            listener.onDownloadFailed(this, t);
        }
    }

    /**
     * The files table is updated only when a row id is known. The download state is saved on every
     * call.
     */
    public final void setStatus(FileRecord.LoadStatus loadStatus) {
        status = loadStatus;
        new StringBuilder("set file status: ").append(loadStatus).append(" mFileRowId = ").append(fileRowId);
        Logger.debug(TAG + Thread.currentThread());

        if(fileRowId!=-1) {
            SdkHolder.getInstance().getController().eventStore.updateStatus(fileRowId, status);
        }
        saveDownloadState();
    }

    public final boolean isFailed() {
        return status == FileRecord.LoadStatus.FAILED;
    }
}
