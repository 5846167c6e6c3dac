/*
 * Callback run when an overflow menu closes; AttachMenuCloseListener uses it to restore the attach
 * icon.
 */
package com.evdedex.internal;

public interface OnCloseListener {

    void onClose();
}
