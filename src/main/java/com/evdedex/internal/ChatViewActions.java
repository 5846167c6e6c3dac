/*
 * Callback interface between the message list and the scroll-down indicator, with a no-op
 * implementation.
 */
package com.evdedex.internal;

/**
 * Told by the message list when messages arrive below the visible part and when the list is back
 * at its end (the scroll-down indicator).
 */
public interface ChatViewActions {

    void onNewMessagesBelow(int count);

    void onScrolledToEnd();

    /**
     * Used when the indicator is switched off.
     */
    final class NullChatViewActions implements ChatViewActions {
        /**
         * Both methods do nothing, so the list can call them without null checks.
         */
        @Override
        public void onNewMessagesBelow(int count) {
        }

        @Override
        public void onScrolledToEnd() {
        }
    }
}
