/*
 * Builds camera updates by asking a remote factory delegate, and turns binder failures into
 * unchecked exceptions.
 */
package com.evdedex.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * Assigned by MapsInitializer.initialize; stays null until that call succeeds.
     */
    static CameraUpdateFactoryDelegate delegate;

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        try {
            // Calling before initialization fails the null check with this message instead of
            // reaching the remote side.
            return new CameraUpdate(Checks.checkNotNull(delegate, "CameraUpdateFactory is not " +
                            "initialized").newLatLngZoom(latLng, zoom));
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }
}
