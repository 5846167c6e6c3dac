/*
 * Asks the store about the brand once, at the moment execute is called. It either hands the action
 * to TaskRunner or only logs. A null store counts as not connected, and a skipped action is
 * dropped, not retried.
 */
package com.evdedex.internal;

/**
 * Runs an action on the database thread when the brand is connected; otherwise the action is
 * skipped.
 */
public final class ConnectionCheck {
    private static final String TAG = "ConnectionCheck";

    private final ClockOffsetStore brandStore;
    private final String brandId;
    private final Runnable action;

    public ConnectionCheck(ClockOffsetStore brandStore, String brandId, Runnable action) {
        this.brandStore = brandStore;
        this.brandId = brandId;
        this.action = action;
    }

    public final void execute() {
        if (brandStore != null && brandStore.isConnected(brandId)) {
            TaskRunner.execute(action);
        } else {
            Logger.debug(TAG, "Not connected to brand " + brandId + ", skipping");
        }
    }
}
