/*
 * Subclasses pass their descriptor to the constructor, which registers this object through
 * attachInterface, and implement dispatchTransaction for their call codes. onTransact checks the
 * caller's interface token before dispatching. Codes above LAST_CALL_TRANSACTION are the system's
 * own transactions and go to Binder's default handling.
 */
package com.evdedex.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the local binder objects the remote map calls back: checks the interface descriptor
 * and hands each call to dispatchTransaction.
 */
public abstract class ParcelStub extends Binder implements IInterface {

    private final String descriptor;

    protected ParcelStub(String descriptor) {
        this.descriptor = descriptor;
        // attachInterface lets queryLocalInterface with this descriptor return this object
        // directly within the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Handles one call; returns false for a code it does not know.
     */
    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws a SecurityException when the request's token is not this
        // descriptor, so dispatchTransaction only sees matching requests.
        data.enforceInterface(descriptor);
        return dispatchTransaction(code, data, reply);
    }
}
