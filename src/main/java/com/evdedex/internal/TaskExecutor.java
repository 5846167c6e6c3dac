/*
 * Runs one owner's jobs in order on a shared Executor. execute queues the job and starts runJobs
 * only when no drain loop is active. runJobs then polls until the queue is empty.
 */
package com.evdedex.internal;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the jobs of one owner (a state machine or a task queue) one after the other, in the order
 * they were given, on threads of the underlying executor.
 */
public final class TaskExecutor {

    private final Executor executor;
    private final Object owner;
    private final ArrayDeque<Runnable> jobs = new ArrayDeque<>();
    private boolean running;

    public TaskExecutor(Executor executor, Object owner) {
        this.executor = executor;
        this.owner = owner;
    }

    public final void execute(Runnable job) {
        synchronized (this) {
            jobs.add(job);
            if (running) {
                return;
            }
            // Example: execute(A) while idle sets running and starts one loop. execute(B) during A
            // only queues B, and that same loop runs it next.
            running = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runJobs();
            }
        });
    }

    /**
     * True while jobs are being run.
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    private void runJobs() {
        while (true) {
            Runnable job;
            synchronized (this) {
                job = jobs.poll();
                if (job == null) {
                    // Cleared under the same lock as the empty poll, so a job added afterwards
                    // sees running false and starts a fresh loop instead of being stranded.
                    running = false;
                    return;
                }
            }
            try {
                job.run();
            } catch (RuntimeException e) {
                // A RuntimeException from one job is logged under the owner's string form, and the
                // loop goes on to the next job.
                Logger.error(String.valueOf(owner), e);
            }
        }
    }
}
