/*
 * Wraps a remote marker delegate and bases equality and hashing on remote calls. Any binder
 * failure in either becomes a MapRuntimeException.
 */
package com.evdedex.internal;

import android.os.RemoteException;

public final class Marker {
    public final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = Checks.checkNotNull(delegate);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Marker)) {
            return false;
        } else {
            try {
                // Two markers are equal when the remote side says their delegates are equal, not
                // when the wrappers are the same object.
                return this.delegate.remoteEquals(((Marker) other).delegate);
            } catch (RemoteException e) {
                throw new MapRuntimeException(e);
            }
        }
    }


    @Override
    public final int hashCode() {
        try {
            // The hash comes from the remote side, which keeps it consistent with remoteEquals.
            return this.delegate.remoteHashCode();
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }
}
