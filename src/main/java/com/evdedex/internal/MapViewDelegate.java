/*
 * Binder interface for a remote map view: lifecycle creation, async map delivery and a direct map
 * handle.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MapViewDelegate extends IInterface {
    void onCreate(Bundle bundle) throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;

    ObjectWrapper getMap() throws RemoteException;
}
