package com.evdedex.internal;

import android.content.Context;
import android.os.RemoteException;

import javax.annotation.concurrent.GuardedBy;

/**
 * Loads the remote maps factory once per process and installs its camera update factory and
 * initializer delegates into static holders. The class lock guards the initialized flag, so
 * concurrent callers serialize. The flag is set only after both delegates are in place.
 */
public final class MapsInitializer {
    @GuardedBy("MapsInitializer.class")
    private static boolean initialized = false;

    /**
     * Returns 0 on success or when already initialized. Otherwise it returns the loader's error
     * code, leaving the flag false so a later call retries.
     */
    public static synchronized int initialize(Context context) {
        Checks.checkNotNull(context, "Context is null");
        if (initialized) {
            return 0;
        }
        MapsFactoryDelegate factory;
        try {
            factory = MapsLoader.load(context);
        } catch (MapsLoaderException e) {
            return e.errorCode;
        }
        try {
            // Must run before CameraUpdateFactory.newLatLngZoom, which fails its null check
            // otherwise.
            CameraUpdateFactory.delegate = Checks.checkNotNull(factory.getCameraUpdateFactoryDelegate());
            MapsInitializerDelegate initializerDelegate = factory.getMapsInitializer();
            // The first non-null initializer delegate is kept, and later successful calls do not
            // replace it.
            if (MapsInitializerHolder.initializerDelegate == null) {
                MapsInitializerHolder.initializerDelegate = Checks.checkNotNull(initializerDelegate);
            }
            initialized = true;
            return 0;
        } catch (RemoteException e) {
            // On a binder failure the flag stays false, so a later call can retry from loading.
            throw new MapRuntimeException(e);
        }
    }
}
