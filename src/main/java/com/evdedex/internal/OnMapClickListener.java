/*
 * Binder interface for receiving map click notifications.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnMapClickListener extends IInterface {
    void onMapClick() throws RemoteException;
}
