/*
 * Client-side binder proxy for the camera update factory. Each call marshals its arguments into a
 * request parcel and sends it under a fixed transaction code. It then reads back a remote object
 * handle.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactoryDelegateProxy
        extends ParcelProxy implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel parcel = newRequest();
        // The LatLng is written first and the float after it, and the remote side must read them
        // in the same order.
        ParcelHelper.writeParcelable(parcel, latLng);
        parcel.writeFloat(zoom);
        // Transaction code 9 must match the remote factory's dispatch table; the reply is returned
        // for reading.
        Parcel reply = transact(9, parcel);
        ObjectWrapper outBinder = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after the binder has been read out of it.
        reply.recycle();
        return outBinder;
    }
}
