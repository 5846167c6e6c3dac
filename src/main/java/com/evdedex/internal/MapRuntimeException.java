/*
 * Unchecked wrapper that carries a RemoteException out of map calls.
 */
package com.evdedex.internal;

import android.os.RemoteException;

public final class MapRuntimeException extends RuntimeException {
    public MapRuntimeException(RemoteException cause) {
        super(cause);
    }
}
