/*
 * Passes ContentObserver change notifications on to one listener and drops the selfChange flag.
 * The Handler given to the constructor sets the thread where onChange runs.
 */
package com.evdedex.internal;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {

    public interface ChangeListener {
        void onContentChanged();
    }

    private final ChangeListener listener;

    public ContentChangeObserver(Handler handler, ChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        listener.onContentChanged();
    }

}
