/*
 * asInterface picks between the same-process object and a Proxy. The Proxy writes each call into a
 * Parcel, sends it with a fixed transaction code and reads the reply.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Turns a marker binder into a MarkerDelegate: the local object in the same process, otherwise a
 * proxy.
 */
public final class MarkerDelegateStub {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private MarkerDelegateStub() {
    }

    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof MarkerDelegate) {
            // A marker living in this process is used directly, with no Parcel round trip.
            return (MarkerDelegate) local;
        }
        return new Proxy(binder);
    }

    static final class Proxy extends ParcelProxy implements MarkerDelegate {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public boolean remoteEquals(MarkerDelegate other) throws RemoteException {
            Parcel data = newRequest();
            ParcelHelper.writeInterface(data, other);
            // The codes 16, 17 and 5 must match the ones the remote marker dispatches for these
            // calls.
            Parcel reply = transact(16, data);
            // A nonzero int in the reply means equal, and the reply is recycled once read.
            boolean equal = reply.readInt() != 0;
            reply.recycle();
            return equal;
        }

        @Override
        public int remoteHashCode() throws RemoteException {
            Parcel reply = transact(17, newRequest());
            int hash = reply.readInt();
            reply.recycle();
            return hash;
        }

        @Override
        public void setTitle(String title) throws RemoteException {
            Parcel data = newRequest();
            data.writeString(title);
            transactNoReply(5, data);
        }
    }
}
