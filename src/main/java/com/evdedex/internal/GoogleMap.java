/*
 * Client-facing map object that forwards calls to a remote map delegate. It turns RemoteException
 * into MapRuntimeException and wraps returned delegates in client types.
 */
package com.evdedex.internal;

import android.os.RemoteException;

public final class GoogleMap {
    private UiSettings uiSettings;
    public final GoogleMapDelegate delegate;

    public GoogleMap(GoogleMapDelegate delegate) {
        this.delegate = Checks.checkNotNull(delegate);
    }

    public final UiSettings getUiSettings() {
        try {
            // Fetched remotely once and cached, so repeated calls return the same UiSettings
            // instance.
            if (this.uiSettings == null) {
                this.uiSettings = new UiSettings(this.delegate.getUiSettings());
            }
            return this.uiSettings;
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }

    public final Marker addMarker(MarkerOptions markerOptions) {
        try {
            MarkerDelegate marker = delegate.addMarker(markerOptions);
            // A null delegate from the remote side yields a null marker rather than a failed
            // check.
            return marker != null ? new Marker(marker) : null;
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }

    public interface OnMapActionListener {
        void onAction();
    }
}
