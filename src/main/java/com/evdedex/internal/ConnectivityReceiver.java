/*
 * Turns system connectivity-change broadcasts into CONNECTED or DISCONNECTED callbacks to a single
 * listener. Register an instance with CONNECTIVITY_FILTER. On each broadcast, onReceive asks
 * ConnectivityManager for the current active network instead of reading the intent's extras, logs
 * the result and reports it. UNKNOWN is declared in ConnectionState but onReceive never sends it.
 */
package com.evdedex.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    public static IntentFilter CONNECTIVITY_FILTER = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    public static final class ConnectionState {
        public final static int UNKNOWN     = 1;
        public final static int CONNECTED   = 2;
        public final static int DISCONNECTED= 3;

        private final static int[] valuesArray   = { UNKNOWN, CONNECTED, DISCONNECTED};
        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return valuesArray.clone();
        }
    }

    public interface ConnectivityListener {
        void onConnectionChanged(int state);
    }

    private static String tag = CoAppLog.tagFor(ConnectivityReceiver.class);
    private ConnectivityManager connectivityManager;
    private ConnectivityListener listener;

    public ConnectivityReceiver(Context context, ConnectivityListener listener) {
        // The manager is looked up once from the constructor's context and reused for every
        // broadcast.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no active network, losing all networks is reported as DISCONNECTED.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            CoAppLog.logInfo(tag, "No active network - DISCONNECTED");
            listener.onConnectionChanged(ConnectionState.DISCONNECTED);
            return;
        }

        // Wi-Fi, mobile and any other network type are mapped the same way, connected or not, and
        // differ only in the log text. For example, a connected ethernet network logs its type
        // name and reports CONNECTED.
        boolean isWiFi = info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
        boolean isConnected = info.isConnected();

        if (isWiFi) {
            if (isConnected) {
                CoAppLog.logInfo(tag, "Wi-Fi - CONNECTED");
                listener.onConnectionChanged(ConnectionState.CONNECTED);
            } else {
                CoAppLog.logInfo(tag, "Wi-Fi - DISCONNECTED");
                listener.onConnectionChanged(ConnectionState.DISCONNECTED);
            }
        } else if (isMobile) {
            if (isConnected) {
                CoAppLog.logInfo(tag, "Mobile - CONNECTED");
                listener.onConnectionChanged(ConnectionState.CONNECTED);
            } else {
                CoAppLog.logInfo(tag, "Mobile - DISCONNECTED");
                listener.onConnectionChanged(ConnectionState.DISCONNECTED);
            }
        } else {
            if (isConnected) {
                CoAppLog.logInfo(tag, info.getTypeName() + " - CONNECTED");
                listener.onConnectionChanged(ConnectionState.CONNECTED);
            } else {
                CoAppLog.logInfo(tag, info.getTypeName() + " - DISCONNECTED");
                listener.onConnectionChanged(ConnectionState.DISCONNECTED);
            }
        }
    }
}
