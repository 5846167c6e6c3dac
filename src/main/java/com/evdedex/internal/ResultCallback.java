/*
 * Callback receiving either a finished Bitmap or a String result.
 */
package com.evdedex.internal;

import android.graphics.Bitmap;

public interface ResultCallback {
    void onBitmapReady(Bitmap bitmap);
    void onStringReady(String str);
}
