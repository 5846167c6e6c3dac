/*
 * A static flag that cannot be instantiated; it is volatile, so a value set through the
 * package-private setter is seen by any thread calling isInitialized.
 */
package com.evdedex.internal;

/**
 * Whether the SDK init chain has run.
 */
public final class SdkState {
    private static volatile boolean initialized = false;

    private SdkState() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    static void setInitialized(boolean value) {
        initialized = value;
    }
}
