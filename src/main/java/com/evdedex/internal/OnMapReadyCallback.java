/*
 * Binder interface through which the remote map view hands back the map delegate.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMapDelegate) throws RemoteException;
}
