/*
 * Adds a loading flag to a RecyclerView: setLoading marks a page load as running, setLoaded clears
 * it, and isLoading lets callers skip starting another load meanwhile.
 */
package com.nordevo.visaonepocket.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the purchase history that loads more rows page by page; setLoaded() ends a page
 * load so the next one can start.
 */
public class LoadRecyclerView extends RecyclerView {

    /**
     * Starts false, so the first load can begin at once.
     */
    private boolean loading;

    public LoadRecyclerView(Context context) {
        super(context);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading() {
        loading = true;
    }

    public void setLoaded() {
        loading = false;
    }
}
