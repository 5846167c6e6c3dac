/*
 * Binder interface for the remote map object, covering markers, camera, UI settings, styling,
 * click listener and accessibility text.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface GoogleMapDelegate extends IInterface {
    void resetMinMaxZoomPreference() throws RemoteException;

    MarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException;

    void moveCamera(ObjectWrapper iObjectWrapper) throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;

    void setMapStyle(String style) throws RemoteException;

    void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException;

    void setContentDescription(String description) throws RemoteException;

    /**
     * Default alias that only resets the min/max zoom preference; implementers need not override
     * it.
     */
    default void reset() throws RemoteException {
        resetMinMaxZoomPreference();
    }

    /**
     * Default alias that simply registers the listener as the map click listener.
     */
    default void setOnMapActionListener(OnMapClickListener onMapClickListener) throws RemoteException {
        setOnMapClickListener(onMapClickListener);
    }
}
