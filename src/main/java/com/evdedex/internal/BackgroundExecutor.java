/*
 * Runs tasks on one shared scheduled executor that is created the first time it is needed. Both
 * entry points call ensureExecutor before submitting. execute simply delegates to schedule, so
 * every task is queued with zero delay.
 */
package com.evdedex.internal;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared, lazily created scheduled executor for running work in the background.
 */
public class BackgroundExecutor
{
    private static final String TAG = "cxw";
    private static ScheduledThreadPoolExecutor executor;

    /**
     * The executor is created only while the static field is still null. Its single core thread
     * may time out after 60 idle seconds, so no thread stays alive when there is no work.
     */
    private static void ensureExecutor()
    {
        if (executor == null)
        {
            executor = new ScheduledThreadPoolExecutor(1);
            executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
            executor.allowCoreThreadTimeOut(true);
            executor.setMaximumPoolSize(5);
        }
    }

    public static void execute(Runnable r)
    {
        ensureExecutor();
        schedule(r);
    }

    public static void schedule(Runnable r)
    {
        ensureExecutor();
        executor.schedule(r, 0, TimeUnit.MILLISECONDS);
    }
}
