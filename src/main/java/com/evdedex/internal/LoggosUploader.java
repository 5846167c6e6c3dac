/*
 * Holds the loggos upload target; both fields start null and are set from outside.
 */
package com.evdedex.internal;

/**
 * Where the SDK's logs go: the loggos domain from CSDS and the brand (target) they belong to.
 */
public final class LoggosUploader {
    public static final String TAG = "LoggosUploader";

    public String targetId;
    public String domain;
}
