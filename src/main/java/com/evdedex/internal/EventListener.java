/*
 * Declares the callbacks through which conversation, visitor, message, upload and connection
 * events reach a single listener. EmptyEventListener is a nested implementation in which every
 * callback is final and does nothing, for use where a listener is required but no reaction is
 * wanted.
 */
package com.evdedex.internal;

public interface EventListener {
    void onUpload(TaskType taskType, String url);

    void onVisitor(VisitorInfo visitor);

    void onVisitorUpdated(VisitorInfo visitor);

    void onMessage(ConsumerMessage consumerMessage);

    void onMessageRemoved(ConsumerMessage consumerMessage);

    void onMessageUpdated(String messageText);

    void onNotice(String message);

    void onStateChanged(int state, boolean isPrevious);

    void onEnd();

    void onPaused(boolean withAlert);

    void onStart();

    void onClear();

    void onDestroy();

    void onEnabled(boolean isEnabled);

    void onReset();

    void onRetry(int numberOfRetries);

    void onToggle(boolean shouldPause);

    void onDisconnect();

    /**
     * The class and all its methods are final, so it cannot be extended or partly overridden. To
     * override selected callbacks, extend BaseEventListener instead, noting that four of its
     * methods are final too.
     */
    final class EmptyEventListener implements EventListener{

        @Override
        public final void onUpload(TaskType taskType, String url) {

        }

        @Override
        public final void onVisitor(VisitorInfo visitor) {

        }

        @Override
        public final void onVisitorUpdated(VisitorInfo visitor) {

        }

        @Override
        public final void onMessage(ConsumerMessage consumerMessage) {

        }

        @Override
        public final void onMessageRemoved(ConsumerMessage consumerMessage) {

        }

        @Override
        public final void onMessageUpdated(String messageText) {

        }

        @Override
        public final void onNotice(String message) {

        }

        @Override
        public final void onStateChanged(int state, boolean isPrevious) {

        }

        @Override
        public final void onEnd() {

        }

        @Override
        public final void onPaused(boolean withAlert) {

        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onClear() {

        }

        @Override
        public final void onDestroy() {

        }

        @Override
        public final void onEnabled(boolean isEnabled) {

        }

        @Override
        public final void onReset() {

        }

        @Override
        public final void onRetry(int numberOfRetries) {

        }

        @Override
        public final void onToggle(boolean shouldPause) {

        }

        @Override
        public final void onDisconnect() {

        }
    }
}
