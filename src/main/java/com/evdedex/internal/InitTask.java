/*
 * Holds no state of its own; each subclass keeps what its step needs.
 */
package com.evdedex.internal;

/**
 * One step of the SDK init chain, run by a TaskWrapper on the SDK task queue.
 */
public abstract class InitTask {

    public abstract void init();

    /**
     * Told once the chain has run; may be null.
     */
    public abstract Completion getCompletion();
}
