/*
 * Static wrappers that pass colour and drawable lookups straight to ContextCompat, so callers need
 * no API-level checks of their own.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource lookups that work on every API level.
 */
public class ColorResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
