package com.evdedex.internal;

import java.util.concurrent.Callable;

/**
 * Completion step for a FutureTask; it only logs the Dexter wait finishing and returns null.
 */
public final class MediaStreamManager$14 implements Callable {
    final MediaStreamManager manager;

    public MediaStreamManager$14(MediaStreamManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        CoAppLog.logDebug(MediaStreamManager.TAG, "DexterSemaphore done!");
        return null;
    }


}
