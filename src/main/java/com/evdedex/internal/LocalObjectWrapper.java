/*
 * Wraps a local object in a binder stub so it can cross the maps interfaces, and recovers it on
 * the way back. wrap and unwrap are the only entry points, since the constructor is private.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Hands a local object (a Context, a View) through the maps binder calls as an ObjectWrapper.
 * Only a wrapper of this process can be unwrapped again.
 */
public final class LocalObjectWrapper extends ParcelStub implements ObjectWrapper {
    private final Object wrapped;

    private LocalObjectWrapper(Object wrapped) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.wrapped = wrapped;
    }

    public static ObjectWrapper wrap(Object object) {
        return new LocalObjectWrapper(object);
    }

    /**
     * Returns the wrapped object, or null for a null or remote wrapper.
     */
    public static Object unwrap(ObjectWrapper wrapper) {
        if (wrapper instanceof LocalObjectWrapper) {
            return ((LocalObjectWrapper) wrapper).wrapped;
        }
        // A wrapper known only by its binder is looked up by descriptor. queryLocalInterface
        // returns the local stub only in the process that created it and null elsewhere, and
        // unwrap then returns null.
        IInterface local = wrapper == null ? null
                : wrapper.asBinder().queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
        return local instanceof LocalObjectWrapper ? ((LocalObjectWrapper) local).wrapped : null;
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        // The wrapper has no calls of its own; it only carries its binder.
        return false;
    }
}
