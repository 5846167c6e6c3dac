/*
 * Client-side binder proxy for the UI settings delegate, sending refresh as a one-way call.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class UiSettingsDelegateProxy extends ParcelProxy implements UiSettingsDelegate {
    UiSettingsDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void refresh() throws RemoteException {
        Parcel parcel = newRequest();
        // An empty payload is written after the request header before sending code 18.
        ParcelHelper.writeEmpty(parcel);
        transactNoReply(18, parcel);
    }
}
