/*
 * Process-wide front that passes background work, main-thread work and the main-thread test to a
 * replaceable delegate. Instances come only from getInstance. The delegate starts as a
 * DefaultTaskExecutor and can be swapped by assigning the public field, after which every call
 * goes to the new delegate.
 */
package com.evdedex.internal;

import java.util.concurrent.Executor;

/**
 * Singleton that forwards every task to a replaceable executor delegate.
 */
public class TaskExecutor2 extends DefaultDelegateHolder {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile TaskExecutor2 instance;

    private DefaultDelegateHolder defaultDelegate = new DefaultTaskExecutor();
    public DefaultDelegateHolder delegate = defaultDelegate;

    /**
     * Resolves the singleton on each execute, so these executors follow whichever delegate is
     * current at that moment.
     */
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            TaskExecutor2.getInstance().executeOnMainThread(runnable);
        }
    };

    private static final Executor networkExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            TaskExecutor2.getInstance().executeOnBackground(runnable);
        }
    };


    private TaskExecutor2() {
    }

    public static TaskExecutor2 getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor2.class) {
            // The second check inside the lock stops two racing threads from each creating an
            // instance.
            if (instance == null) {
                instance = new TaskExecutor2();
            }
        }
        return instance;
    }

    @Override
    public final void executeOnBackground(Runnable task) {
        delegate.executeOnBackground(task);
    }

    @Override
    public final void executeOnMainThread(Runnable task) {
        delegate.executeOnMainThread(task);
    }

    @Override
    public final boolean isMainThread() {
        return delegate.isMainThread();
    }
}
