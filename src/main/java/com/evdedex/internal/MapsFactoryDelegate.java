/*
 * Binder interface for the remote entry point that hands out the initializer, the camera update
 * factory and map view delegates.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface MapsFactoryDelegate extends IInterface {
    MapsInitializerDelegate getMapsInitializer() throws RemoteException;

    void initialize(ObjectWrapper iObjectWrapper, int dynamiteMode) throws RemoteException;

    CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() throws RemoteException;

    MapViewDelegate newMapViewDelegate(ObjectWrapper iObjectWrapper,
        GoogleMapOptions googleMapOptions) throws RemoteException;
}
