/*
 * A single callback method with no arguments and no return value.
 */
package com.evdedex.internal;

/**
 * Told each time a SafeHandlerThread's message queue runs empty.
 */
public interface IdleCallback {
    void onIdle();
}
