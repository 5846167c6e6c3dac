/*
 * Routes SDK log calls to android.util.Log by level. debug and d go to Log.d; log, info and logTag
 * go to Log.i; warn, w and logWarning go to Log.w; error, e and exception go to Log.e; and trace
 * goes to Log.v. Single-argument debug and log, and exception, use the "Messaging" tag.
 */
package com.evdedex.internal;

import android.util.Log;

/**
 * SDK logger: a thin wrapper over android.util.Log. Calls that pass only a tag log the tag alone.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Messaging";

    private Logger() {
    }

    /**
     * Logs at verbose level, with the tag also used as the message.
     */
    public static void trace(String tag) {
        Log.v(tag, tag);
    }

    public static void debug(String message) {
        Log.d(DEFAULT_TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag) {
        Log.d(tag, tag);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        Log.i(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logTag(String tag) {
        Log.i(tag, tag);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        // The message is the throwable's toString, or "null" when none is given, followed by its
        // stack trace.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(String message, Exception exception) {
        Log.e(DEFAULT_TAG, message, exception);
    }
}
