/*
 * Plain data holder; both fields are public, mutable and null until set.
 */
package com.evdedex.internal;

/**
 * Failure of a web-service request: status code and message, passed to ResponseCallback.onError.
 */
public class TaskResult {
    public String status;
    public String message;
}
