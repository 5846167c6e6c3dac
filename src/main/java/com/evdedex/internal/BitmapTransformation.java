/*
 * Contract for one image change: transform returns the bitmap to show, and getKey must differ
 * between changes.
 */
package com.evdedex.internal;

import android.graphics.Bitmap;

/**
 * Changes a loaded image before it is shown. getKey names the change, so that images changed
 * differently are cached apart.
 */
public interface BitmapTransformation {
    Bitmap transform(Bitmap source);

    String getKey();
}
