package com.evdedex.internal;

/**
 * Called by SelectableMessageHandler when its copy action mode closes.
 */
public interface SelectionListener {
    /**
     * Is called once the selection is ended (not longer selectable)
     */
    void onSelectionEnded();
}
