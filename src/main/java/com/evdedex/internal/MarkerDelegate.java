/*
 * Remote marker calls; each may throw RemoteException when the binder call fails.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A marker on the remote map.
 */
public interface MarkerDelegate extends IInterface {
    boolean remoteEquals(MarkerDelegate other) throws RemoteException;

    int remoteHashCode() throws RemoteException;

    void setTitle(String title) throws RemoteException;
}
