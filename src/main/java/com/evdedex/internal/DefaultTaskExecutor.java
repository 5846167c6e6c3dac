/*
 * Implements the delegate with a fixed pool of two threads for background tasks, so at most two
 * run at once and their order is not kept, and with a main-looper Handler for main-thread tasks.
 */
package com.evdedex.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Default delegate of TaskExecutor2: a small thread pool for background work and a Handler on the
 * main looper, created on first use.
 */
public class DefaultTaskExecutor extends DefaultDelegateHolder {
    private final Object lock = new Object();
    private final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2);
    private volatile Handler mainHandler;

    @Override
    public void executeOnBackground(Runnable task) {
        backgroundExecutor.execute(task);
    }

    @Override
    public void executeOnMainThread(Runnable task) {
        // Double-checked creation: the volatile field lets the unlocked read see a fully built
        // Handler, and the lock lets only one be created.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(task);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
