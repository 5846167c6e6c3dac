package com.evdedex.internal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener of the bindings: ButterKnife's debouncing listener that hands the click to a(View).
 */
public abstract class nx extends DebouncingOnClickListener {

    @Override
    public void doClick(View v) {
        a(v);
    }

    public abstract void a(View v);
}
