/*
 * Creates the bar once in the constructor from the given context; it is not attached to any layout
 * here.
 */
package com.evdedex.internal;

import android.content.Context;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

/**
 * Builds the dot progress bar (bar) the payment screen shows while the payment is sent.
 */
public final class DotProgressBarHolder {

    public DotProgressBar bar;

    public DotProgressBarHolder(Context context) {
        bar = new DotProgressBar(context);
    }
}
