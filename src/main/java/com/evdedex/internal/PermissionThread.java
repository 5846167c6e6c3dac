/*
 * Lets a caller choose where listener work runs: execute hands a task to that thread, and loop
 * keeps the thread's messages flowing while a request waits.
 */
package com.evdedex.internal;

/**
 * Thread on which the permission listener is called.
 */
public interface PermissionThread {
    void execute(Runnable runnable);

    /**
     * Runs the thread's message loop until the request has been answered, if it has one.
     */
    void loop();
}
