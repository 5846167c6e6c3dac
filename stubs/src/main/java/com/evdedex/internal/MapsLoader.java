package com.evdedex.internal;

import android.content.Context;

/**
 * Stand-in for the loader of the remote Google Play services maps module (the maps factory lives
 * in the Play services app, which is not present here). It always reports the module missing,
 * so MapsInitializer.initialize returns MapsLoaderException.SERVICE_MISSING.
 */
public final class MapsLoader {

    private MapsLoader() {
    }

    public static MapsFactoryDelegate load(Context context) throws MapsLoaderException {
        throw new MapsLoaderException(MapsLoaderException.SERVICE_MISSING);
    }
}
