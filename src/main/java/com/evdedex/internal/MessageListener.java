package com.evdedex.internal;

import android.os.Message;

/**
 * Handles the messages delivered by {@link SafeHandlerThread}.
 */
public interface MessageListener {

    void handleMessage(Message msg);

    /**
     * Default listener, so handleMessage never runs against a null listener.
     */
    final class NoOpMessageListener implements MessageListener {
        @Override
        public final void handleMessage(Message msg) {
            // Do nothing.
        }
    }
}
