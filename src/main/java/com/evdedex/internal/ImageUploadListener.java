/*
 * Callbacks an image upload task uses to report start, completion and failure.
 */
package com.evdedex.internal;

interface ImageUploadListener {

    void onUploadStarted();
    void onUploadCompleted(ImageUploadTask task);
    void onUploadFailed(ImageUploadTask task, Throwable throwable);

}
