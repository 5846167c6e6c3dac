/*
 * Must be created on the worker thread, since it binds its handler to that thread's looper and
 * prepares one when there is none. execute posts work to that handler, and loop then blocks the
 * worker until the posted work has run and quit the looper.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the worker thread that asked for the permissions. That thread waits in
 * loop() until the answer has been delivered.
 */
public final class WorkerPermissionThread implements PermissionThread {

    private final Handler handler;
    private final boolean ownLooper;

    public WorkerPermissionThread() {
        ownLooper = Looper.myLooper() == null;
        if (ownLooper) {
            Looper.prepare();
        }
        handler = new Handler(Looper.myLooper());
    }

    /**
     * Runs the runnable on the worker thread, then ends the loop the worker waits in.
     */
    @Override
    public void execute(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // Only a looper prepared here is quit; with a looper the thread already had, loop
                // returns at once and that looper keeps running.
                if (ownLooper) {
                    handler.getLooper().quit();
                }
            }
        });
    }

    @Override
    public void loop() {
        if (ownLooper) {
            Looper.loop();
        }
    }
}
