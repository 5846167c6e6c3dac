/*
 * Holds the loading row's view and binds no data, so a reused row needs no update.
 */
package com.evdedex.internal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Loading row (type 2) shown while the next page of purchases is fetched.
 */
public final class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
