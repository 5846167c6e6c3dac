/*
 * Holds one static method whose only visible effect is a debug log of SdkCore's simple name.
 */
package com.evdedex.internal;

/**
 * Run once when the conversation screen class is loaded; it makes sure the SDK core class is
 * loaded before the screen uses it.
 */
public final class ClassLoadHook {

    private ClassLoadHook() {
    }

    public static void onLoad() {
        Logger.debug(SdkCore.class.getSimpleName());
    }
}
