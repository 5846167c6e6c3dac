/*
 * Static slot for the remote initializer delegate, written by MapsInitializer.
 */
package com.evdedex.internal;

public final class MapsInitializerHolder {
    public static MapsInitializerDelegate initializerDelegate;
}
