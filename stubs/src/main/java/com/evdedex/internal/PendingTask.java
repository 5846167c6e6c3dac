package com.evdedex.internal;

/**
 * Stand-in for the Google Play services Task of a Firebase call (Firebase is not served): a task
 * that is already complete, successful with its result or failed. Only the members the app calls.
 */
public class PendingTask<T> {

    private final T result;
    private final boolean successful;

    public PendingTask(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    /**
     * The task is complete, so the listener is called at once.
     */
    public PendingTask<T> addOnCompleteListener(CompletionListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
