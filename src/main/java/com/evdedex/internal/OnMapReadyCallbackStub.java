/*
 * Server-side stub that receives the map-ready transaction and wraps the incoming binder as a map
 * delegate. It then calls onMapReady. Transaction 1 is the only one it handles.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnMapReadyCallbackStub extends ParcelStub implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int action, Parcel data, Parcel reply)
            throws RemoteException {
        if (action != 1) {
            return false;
        }
        // A null binder is passed on as a null delegate rather than rejected.
        IBinder temp = data.readStrongBinder();
        GoogleMapDelegate mapDelegate;
        if (temp == null) {
            mapDelegate = null;
        } else {
            // A same-process binder returns its local delegate. Otherwise the else branch wraps it
            // in a proxy so calls go through the binder.
            IInterface queryLocal = temp.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            if (queryLocal instanceof GoogleMapDelegate) {
                mapDelegate = (GoogleMapDelegate) queryLocal;
            } else {
                mapDelegate = new GoogleMapDelegateProxy(temp);
            }
        }
        onMapReady(mapDelegate);
        // Written after onMapReady returns, so an exception there propagates instead of a success
        // reply.
        reply.writeNoException();
        return true;
    }
}
