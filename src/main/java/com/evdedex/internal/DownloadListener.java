/*
 * Callbacks a download task uses to report start, failure and completion.
 */
package com.evdedex.internal;

interface DownloadListener {

    void onDownloadStarted();
    void onDownloadFailed(FileDownloadTask task, Throwable t);
    void onDownloadCompleted(String fileName);

}
