/*
 * Binder interface for the remote factory that turns a position and zoom into a camera update
 * handle.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface CameraUpdateFactoryDelegate extends IInterface {
    ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
}
