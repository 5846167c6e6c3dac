package com.evdedex.internal;

/**
 * Stand-in for the Google Play services OnCompleteListener of a Firebase task (Firebase is not
 * served).
 */
public interface CompletionListener<T> {
    void onComplete(PendingTask<T> task);
}
