/*
 * Adds nothing to DividerItemDecoration. orientation is passed on unchanged, so it takes
 * DividerItemDecoration.HORIZONTAL or VERTICAL.
 */
package com.evdedex.internal;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider between the rows of the transaction lists.
 */
public final class SpacingDecoration extends DividerItemDecoration {

    public SpacingDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
