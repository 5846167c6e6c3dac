package com.evdedex.internal;

/**
 * Callback run when an operation has completed.
 */
public interface Completion {
    /**
     * Takes no result and reports no error, so failures need a separate path.
     */
    void onComplete();
}
