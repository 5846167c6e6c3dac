/*
 * Binder interface for the map's remote UI settings.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {
    void refresh() throws RemoteException;

    /**
     * Default alias that only forwards to refresh.
     */
    default void applyDefaults() throws RemoteException {
        refresh();
    }
}
