package com.evdedex.internal;

/**
 * SDK-wide settings made at init.
 */
public class Settings2 {
    /**
     * Timeout of one HTTP request made by the SDK, in milliseconds.
     */
    public int requestTimeoutMs = 30000;
}
