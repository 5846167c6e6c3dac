package com.evdedex.internal;

import java.util.concurrent.Callable;

/**
 * Completion step for a FutureTask; it only logs the screencast wait finishing and returns null.
 */
public final class MediaStreamManager$13 implements Callable {
    final MediaStreamManager manager;

    public MediaStreamManager$13(MediaStreamManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object call() throws Exception {
        CoAppLog.logDebug(MediaStreamManager.TAG, "ScreencastSemaphore done!");
        return null;
    }
}
