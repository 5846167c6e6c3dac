/*
 * Holds a non-null remote handle to a camera movement built by the factory.
 */
package com.evdedex.internal;

public final class CameraUpdate {
    public final ObjectWrapper delegate;

    CameraUpdate(ObjectWrapper delegate) {
        this.delegate = Checks.checkNotNull(delegate);
    }
}
