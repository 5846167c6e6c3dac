/*
 * Receives a request's outcome: a success object, or a TaskResult on error.
 */
package com.evdedex.internal;

public interface ResponseCallback {
    void onSuccess(Object response);
    void onError(TaskResult finalResult);
}
