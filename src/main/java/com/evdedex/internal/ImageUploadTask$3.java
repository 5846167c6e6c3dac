package com.evdedex.internal;

/**
 * Ends the task after the upload. Results that arrive after a failure are ignored, so the listener
 * hears only one outcome.
 */
final class ImageUploadTask$3 implements Callback2 {

        final ImageUploadTask task;

        ImageUploadTask$3(ImageUploadTask task) {
            this.task = task;
        }

        @Override
        public final void onSuccess(Object obj) {
            if (task.isFailed()) {
                return;
            }

            Logger.debug(ImageUploadTask.TAG + Thread.currentThread());
            // COMPLETED is stored before the listener runs.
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
