package com.evdedex.internal;

/**
 * Use this interface to receive successful and failure callbacks from
 * async operations.
 *
 * @param <T> A class to send back in case of success
 * @param <E> An error class to send back in case of failure
 */
public interface Callback2<T, E extends Throwable> {

    /**
     * A callback that will be triggered when an async operation succeeds
     *
     * @param result An object to send back with this callback upon success
     */
    void onSuccess(T result);

    /**
     * A callback that will be triggered when an async operation fails
     *
     * @param reason An object describing the reason of the failure
     */
    void onError(E reason);
}
