package com.visarewards.tatalibrary.ui;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the private tata chat-head library (not served): what a ChatHeadContainer shows for
 * its heads. The selected drawable's size is the area a head takes in the row.
 */
public interface ChatHeadViewAdapter {
    Drawable getSelectedDrawable();
}
