package com.evdedex.internal;

/**
 * Receives the generated download URL and starts the download.
 */
final class FileDownloadTask$1 implements UrlCallback {
    final FileDownloadTask task;

    FileDownloadTask$1(FileDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(RelativeUrlInfo urlInfo) {
        new StringBuilder("URL ready!!").append(urlInfo.relativePath);
        Logger.debug(FileDownloadTask.TAG + Thread.currentThread());
        task.url = urlInfo.relativePath;
        // The path is stored even if the task has failed in the meantime.
        SdkHolder.getInstance().getController().eventStore.updateSwiftPath(task.fileRowId, task.url);

        // A task that has already failed does not start downloading.
        if (!task.isFailed()) {
            Logger.debug(FileDownloadTask.TAG + Thread.currentThread());

            task.setStatus(FileRecord.LoadStatus.DOWNLOADING);

            new ImageDownloader(task.params.swiftDomain, task.url, urlInfo.queryParams, new FileDownloadTask$2(task)).execute();
        }
    }

    @Override
    public final void onUrl(String errorMessage) {
        // Only the first failure is reported. Errors that arrive after the task failed are
        // dropped.
        if (!task.isFailed())
            task.handleError(new Exception("failed to generate url." + errorMessage));
    }
}
