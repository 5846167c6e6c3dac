package com.evdedex.internal;

import android.content.Context;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

/**
 * Builds the dot progress bar the payment screen shows while the payment is sent; a is the bar.
 */
public final class ul {

    public DotProgressBar a;

    public ul(Context context) {
        a = new DotProgressBar(context);
    }
}
