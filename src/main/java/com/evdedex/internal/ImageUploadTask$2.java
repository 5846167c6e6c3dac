package com.evdedex.internal;

/**
 * Receives the generated upload URL and starts the upload unless the task has failed.
 */
final class ImageUploadTask$2 implements UrlCallback {
        final ImageUploadTask task;

        ImageUploadTask$2(ImageUploadTask task) {
            this.task = task;
        }

        @Override
        public final void onResponse(RelativeUrlInfo urlInfo) {
            new StringBuilder("URL ready!!").append(urlInfo.relativePath);
            Logger.debug(ImageUploadTask.TAG + Thread.currentThread());
            task.uploadUrl = urlInfo.relativePath;
            // The path is stored even if the task has failed in the meantime.
            SdkHolder.getInstance().getController().eventStore.updateSwiftPath(task.fileRowId, task.uploadUrl);

            if (!task.isFailed()) {
                task.uploadSwift(urlInfo.queryParams);
            }
        }

        @Override
        public final void onUrl(String errorMessage) {
            // Only the first failure is reported to the listener.
            if (!task.isFailed())
                task.handleError(new Exception("failed to generate url." + errorMessage));
        }
    }
