/*
 * Implements every EventListener callback as an empty body, so subclasses override only the events
 * they need. onStateChanged, onDestroy, onRetry and onDisconnect are final here, so a subclass
 * cannot react to those four.
 */
package com.evdedex.internal;

public class BaseEventListener implements EventListener {

    @Override
    public void onVisitor(VisitorInfo visitor) {

    }

    @Override
    public void onMessageUpdated(String messageText) {
    }

    @Override
    public void onNotice(String message) {
    }

    /**
     * Declared final, so a listener that needs state changes has to implement EventListener itself
     * instead of extending this class.
     */
    @Override
    public final void onStateChanged(int state, boolean isPrevious) {
    }

    @Override
    public void onUpload(TaskType taskType, String url) {
    }

    @Override
    public void onVisitorUpdated(VisitorInfo visitor) {
    }

    @Override
    public void onMessage(ConsumerMessage message) {
    }

    @Override
    public void onMessageRemoved(ConsumerMessage message) {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onPaused(boolean withAlert) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public void onEnabled(boolean isEnabled) {
        // Do nothing
    }

    @Override
    public void onReset() {
        // Do nothing
    }

    @Override
    public final void onRetry(int numberOfRetries) {
        // Do nothing
    }

    @Override
    public void onToggle(boolean pause) {
        // Do nothing
    }

    @Override
    public final void onDisconnect() {
        // Do nothing
    }
}
