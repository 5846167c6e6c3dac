package com.evdedex.internal;

/**
 * Runs after the file name is written to the files table. Only then is the task marked COMPLETED
 * and the listener told.
 */
final class FileDownloadTask$2$1 implements Callback3.Callback2 {
    final String fileName;
    final FileDownloadTask$2 callback;

    FileDownloadTask$2$1(FileDownloadTask$2 callback, String fileName) {
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public final void onResult(Object obj) {
        FileDownloadTask task = this.callback.task;
        task.setStatus(FileRecord.LoadStatus.COMPLETED);

        if (task.listener != null) {
            task.listener.onDownloadCompleted(this.fileName);
        }
    }
}
