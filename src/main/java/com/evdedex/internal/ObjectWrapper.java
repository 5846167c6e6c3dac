/*
 * Binder interface with only asBinder, so that objects can be passed to and from remote calls as
 * references.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A remote object handed through the maps binder calls as an opaque reference.
 */
public interface ObjectWrapper extends IInterface {

    final class Stub {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        private Stub() {
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            // A null binder maps to null rather than to a proxy.
            if (binder == null) {
                return null;
            }
            // An object in the same process is returned as is. Any other binder is wrapped in a
            // Proxy that only hands the binder back.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectWrapper) {
                return (ObjectWrapper) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy implements ObjectWrapper {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
