/*
 * Client-side binder proxy for the remote map view. It marshals each call into a request parcel
 * under a fixed transaction code. getMap is the only call that waits for a reply.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MapViewDelegateProxy extends ParcelProxy implements MapViewDelegate {
    MapViewDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel parcel = newRequest();
        ParcelHelper.writeParcelable(parcel, bundle);
        // The saved-state bundle is passed as a parcelable under code 2, with no reply.
        transactNoReply(2, parcel);
    }

    @Override
    public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException {
        Parcel request = newRequest();
        ParcelHelper.writeInterface(request, onMapReadyCallback);
        // The callback's binder is sent, and the remote view later calls it back with the map
        // delegate.
        transactNoReply(9, request);
    }

    @Override
    public final ObjectWrapper getMap() throws RemoteException {
        // Code 8; the reply's binder becomes the map handle.
        Parcel actual = transact(8, newRequest());
        ObjectWrapper map = ObjectWrapper.Stub.asInterface(actual.readStrongBinder());
        actual.recycle();
        return map;
    }
}
