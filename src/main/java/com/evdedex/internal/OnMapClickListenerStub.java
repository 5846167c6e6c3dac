/*
 * Server-side stub that turns incoming binder transactions into onMapClick calls. Transaction 1 is
 * the only one it handles.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapClickListenerStub extends ParcelStub implements OnMapClickListener {
    public OnMapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int action, Parcel data, Parcel reply)
            throws RemoteException {
        if (action == 1) {
            // The click position is read from the parcel but discarded, because onMapClick takes
            // no arguments.
            ParcelHelper.readParcelable(data, LatLng.CREATOR);
            onMapClick();
            // Marks the reply as successful so the caller does not see an exception.
            reply.writeNoException();
            return true;
        } else {
            // Returning false lets the base class handle codes other than 1.
            return false;
        }
    }
}
