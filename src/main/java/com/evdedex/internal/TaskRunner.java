/*
 * One static single-thread executor runs every given job in submission order. execute, run and
 * post all hand the job to it the same way.
 */
package com.evdedex.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single background thread on which all SDK database work runs, one job after the other.
 */
public final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskRunner() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void run(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
