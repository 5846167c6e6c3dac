/*
 * Abstract contract for running tasks; DefaultTaskExecutor supplies the thread pool and
 * main-looper version.
 */
package com.evdedex.internal;

/**
 * Runs tasks on a background thread or on the main thread.
 */
public abstract class DefaultDelegateHolder {
    public abstract void executeOnBackground(Runnable task);

    public abstract void executeOnMainThread(Runnable task);

    public abstract boolean isMainThread();
}
