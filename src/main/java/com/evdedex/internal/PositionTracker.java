/*
 * Wraps a RecyclerView and the list that backs it. savePosition records the first visible row in
 * savedPosition, which the caller later passes to restorePosition. ScrollTimer posts a delayed
 * jump to the last row. All visibility queries go through the layout manager and treat a
 * non-linear layout as unknown. The timer's handler is bound to the main looper, so run always
 * executes on the main thread.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Keeps the scroll position of the message list across pauses: savePosition stores the first
 * visible row, restorePosition scrolls back to it. The timer delays the scroll to the newest
 * message after a batch of messages arrives.
 */
public final class PositionTracker {

    /**
     * Delay before the jump to the newest row; each start within this window pushes the jump back.
     */
    private static final long SCROLL_DELAY_MS = 300L;

    private final RecyclerView list;
    public final List<?> items;
    /**
     * Stays -1 until savePosition reads a row; restorePosition ignores -1 as out of range.
     */
    public int savedPosition = -1;
    public final ScrollTimer timer = new ScrollTimer();

    public PositionTracker(RecyclerView list, List<?> items) {
        this.list = list;
        this.items = items;
    }

    private LinearLayoutManager layoutManager() {
        // Null for any other kind of layout manager, which the callers treat as nothing to query.
        return list.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) list.getLayoutManager() : null;
    }

    /**
     * True when the row at position is on screen (an empty list counts as shown).
     */
    public boolean isPositionShown(int position) {
        LinearLayoutManager manager = layoutManager();
        // With no linear layout, or with a negative position such as -1, the row is reported as
        // shown.
        if (manager == null || position < 0) {
            return true;
        }
        return position >= manager.findFirstVisibleItemPosition() && position <= manager.findLastVisibleItemPosition();
    }

    public void savePosition() {
        LinearLayoutManager manager = layoutManager();
        if (manager != null) {
            // This is -1 when nothing is visible, and restorePosition later ignores that value.
            savedPosition = manager.findFirstVisibleItemPosition();
        }
    }

    public void restorePosition(int position) {
        // Checked against the current items, so a saved row that no longer exists is skipped. For
        // example, position 7 with 5 items does nothing.
        if (position >= 0 && position < items.size()) {
            list.scrollToPosition(position);
        }
    }

    /**
     * Scrolls to the newest row after a short delay; a new start replaces the pending one.
     */
    public final class ScrollTimer implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        public void start() {
            // Removing the pending callback first means at most one scroll is ever queued. For
            // example, three starts 100 ms apart give one scroll, 300 ms after the last start.
            cancel();
            running = true;
            handler.postDelayed(this, SCROLL_DELAY_MS);
        }

        public boolean isRunning() {
            return running;
        }

        public void cancel() {
            handler.removeCallbacks(this);
            running = false;
        }

        @Override
        public void run() {
            // Cleared before scrolling, so isRunning reads false as soon as the jump runs.
            running = false;
            // An empty list has no last row, so scrollToPosition(-1) is never called.
            if (!items.isEmpty()) {
                list.scrollToPosition(items.size() - 1);
            }
        }
    }
}
