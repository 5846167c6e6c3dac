/*
 * Wraps a non-null remote object handle that stands for a marker icon.
 */
package com.evdedex.internal;

public final class BitmapDescriptor {
    final ObjectWrapper delegate;

    public BitmapDescriptor(ObjectWrapper delegate) {
        this.delegate = Checks.checkNotNull(delegate);
    }
}
