/*
 * Implemented by Executors2, which queues each posted event.
 */
package com.evdedex.internal;

/**
 * Something events can be posted to, to be handled later on its own thread.
 */
public interface EventReceiver {
    void postEvent(BaseEvent event);
}
