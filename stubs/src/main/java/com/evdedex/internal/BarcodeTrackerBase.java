package com.evdedex.internal;

/**
 * Stand-in for Google Mobile Vision's per-item Tracker (the vision library is not served): told
 * when an item is first seen, updated, missing from a frame, and gone.
 */
public abstract class BarcodeTrackerBase {

    public void onNewItem(int id, Object item) {
    }

    public void onUpdate(Object item) {
    }

    public void onMissing() {
    }

    public void onDone() {
    }
}
