/*
 * Null checks that return their argument, so they can wrap an expression in place.
 */
package com.evdedex.internal;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            // String.valueOf makes a null message the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
