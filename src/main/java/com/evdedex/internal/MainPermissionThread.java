/*
 * Runs a listener on the main thread: at once when already there, otherwise by posting to a
 * main-looper Handler.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread.
 */
public final class MainPermissionThread implements PermissionThread {

    @Override
    public void execute(Runnable runnable) {
        // When the caller is on the main thread, the runnable has finished before execute returns.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The main thread already runs its loop.
     */
    @Override
    public void loop() {
    }
}
