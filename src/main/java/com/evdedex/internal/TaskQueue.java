/*
 * Queues init tasks on executor and tags each with a fresh random session id. getSession returns
 * the last queued id and sessionKey the last finished one. The two are equal once the most
 * recently queued init has run.
 */
package com.evdedex.internal;

/**
 * The SDK's init queue: tasks run one after the other on its executor.
 */
public class TaskQueue {
    /**
     * Must be set before add is called.
     */
    public TaskExecutor executor;
    /**
     * The session of the last init that has finished running.
     */
    public volatile String sessionKey;
    private volatile String session;

    public final void add(final TaskWrapper task) {
        final String newSession = java.util.UUID.randomUUID().toString();
        session = newSession;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                sessionKey = newSession;
            }
        });
    }

    /**
     * The session of the last init queued; null before any.
     */
    public final String getSession() {
        return session;
    }
}
