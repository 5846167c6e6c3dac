/*
 * Holds only the LoadStatus enum; the private constructor keeps the class from being instantiated.
 */
package com.evdedex.internal;

/**
 * Transfer state of an image file. The ordinal is stored in files.loadStatus and in the image
 * view holder's saved state, so the order must not change.
 */
public final class FileRecord {

    private FileRecord() {
    }

    public enum LoadStatus {
        NOT_STARTED,
        PROCESSING,
        REQUESTING_URL,
        UPLOADING,
        DOWNLOADING,
        COMPLETED,
        FAILED,
        PREVIEW_ERROR
    }
}
