/*
 * Client-side binder proxy for the remote map delegate. Each method builds a request parcel with
 * newRequest and writes its arguments in the order the remote side reads them. It then sends the
 * parcel under a fixed transaction code. One-way calls use transactNoReply. Calls with results
 * read a strong binder from the reply and recycle it afterwards.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleMapDelegateProxy extends ParcelProxy implements GoogleMapDelegate {
    GoogleMapDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final void resetMinMaxZoomPreference() throws RemoteException {
        Parcel parcel = newRequest();
        // A fixed int is written ahead of the transaction, so the request is never empty.
        parcel.writeInt(1);
        transactNoReply(16, parcel);
    }

    @Override
    public final MarkerDelegate addMarker(MarkerOptions markerOptions)
            throws RemoteException {
        Parcel parcel = newRequest();
        ParcelHelper.writeParcelable(parcel, markerOptions);
        // Code 11; the reply carries the new marker's binder, or null when none is created.
        Parcel reply = transact(11, parcel);
        MarkerDelegate markerDelegate = MarkerDelegateStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return markerDelegate;
    }

    @Override
    public final void moveCamera(ObjectWrapper wrapper) throws RemoteException {
        Parcel request = newRequest();
        // Writes the wrapper's binder so the remote map can reach the camera update object.
        ParcelHelper.writeInterface(request, wrapper);
        transactNoReply(4, request);
    }

    @Override
    public final UiSettingsDelegate getUiSettings() throws RemoteException {
        UiSettingsDelegate castedDelegate;
        // The request has no arguments beyond what newRequest writes.
        Parcel reply = transact(25, newRequest());

        IBinder delegateBinder = reply.readStrongBinder();
        if (delegateBinder == null) {
            castedDelegate = null;
        } else {
            // A binder from this process returns its local object here, which avoids a proxy round
            // trip. A foreign binder returns null, so the else branch wraps it in a proxy.
            IInterface queriedDelegate = delegateBinder.queryLocalInterface(
                    "com.google.android.gms.maps.internal.IUiSettingsDelegate");
            if (queriedDelegate instanceof UiSettingsDelegate) {
                castedDelegate = (UiSettingsDelegate) queriedDelegate;
            } else {
                castedDelegate = new UiSettingsDelegateProxy(delegateBinder);
            }
        }
        reply.recycle();
        return castedDelegate;
    }

    @Override
    public final void setOnMapClickListener(OnMapClickListener listener) throws RemoteException {
        Parcel request = newRequest();
        ParcelHelper.writeInterface(request, listener);
        // Passing null through writeInterface lets the remote side clear the listener, if it
        // treats a null binder that way.
        transactNoReply(28, request);
    }

    @Override
    public final void setMapStyle(String styleString) throws RemoteException {
        Parcel styleRequest = newRequest();
        // Style text is sent as a single string under code 61 with no reply.
        styleRequest.writeString(styleString);
        transactNoReply(61, styleRequest);
    }

    /**
     * Transaction code 88 is this SDK's choice; the remote map must use the same code.
     */
    @Override
    public final void setContentDescription(String description) throws RemoteException {
        Parcel request = newRequest();
        request.writeString(description);
        transactNoReply(88, request);
    }
}
