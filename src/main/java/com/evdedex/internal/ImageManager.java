package com.evdedex.internal;

import android.content.Context;

/**
 * Keeps the number of images stored on the device for a brand under maxStoredImages (integer
 * resource max_number_stored_images); RemoveOlderImagesTask runs the pruning with ImageManager$6.
 */
public class ImageManager {
    public static final String TAG = "ImageManager";

    public final int maxStoredImages;

    public ImageManager(Context context) {
        this.maxStoredImages = context.getResources().getInteger(Resources3.IntegerIds.max_number_stored_images);
    }
}
