/*
 * Subclasses call newRequest to get a parcel that already carries the descriptor, write their
 * arguments, then pass it to transact or transactNoReply. Both of those always recycle the request
 * parcel. transact hands the reply to the caller, while transactNoReply recycles it itself.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the client-side binder proxies: each call writes the interface descriptor, then its
 * arguments, and transacts with the remote object.
 */
public class ParcelProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ParcelProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the request and returns the reply, which the caller must recycle.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, before
            // the caller reads any results.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, so callers must not touch data after
            // this call.
            data.recycle();
        }
        return reply;
    }

    protected final void transactNoReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
