/*
 * Supplies one drawable for the normal state and one for the selected state.
 */
package com.evdedex.internal;

import android.graphics.drawable.Drawable;

public interface DrawableProvider<T> {
    Drawable getNormalDrawable();

    Drawable getSelectedDrawable();
}
