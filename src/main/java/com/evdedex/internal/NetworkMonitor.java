package com.evdedex.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is a wrapper to ConnectivityManager obtaining IsConnected value.
 * Notifies changes in network status to other parts of the SDK.
 */
public class NetworkMonitor {

    public static final String TAG = NetworkMonitor.class.getSimpleName();

    public ConnectivityReceiver receiver;

    /**
     * Starts receiving network status updates.
     */
    NetworkMonitor() {

        // start detecting network (connection) status.
        register();
    }

    /**
     * Registers the monitoring of the internet connection.
     */
    public final void register() {

        // The receiver is created lazily and reused, so repeated register calls keep a single
        // receiver object.
        if (receiver == null) {

            receiver = new ConnectivityReceiver();
            Logger.trace(TAG);
        }
        // register the BroadcastReceiver and try to
        // get the current network status.
        receiver.register(SdkCore.instance.appContext);
    }

    /**
     * Gets the current state of internet connection.
     * @return true if the network is connected or connecting
     */
    public static boolean isNetworkAvailable() {

        // Before SdkCore init sets appContext, this always reports false.
        final Context context = SdkCore.instance.appContext;
        boolean isConnected = false;

        if (context != null) {

            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network that is still connecting already counts as available.
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // check if use is connected or about to get connected...
            isConnected = (networkInfo != null &&
                    networkInfo.isConnectedOrConnecting());

            // for debug purposes...
            String message = "isNetworkAvailable: isConnected = " + isConnected;
            Logger.trace(TAG);
            message = "isNetworkAvailable: networkInfo = " + networkInfo;
            Logger.trace(TAG);

        } else {

            // else, context is null (?!), cannot get network status.
            Logger.trace(TAG);
        }
        return isConnected;
    }

    /**
     * Receives connectivity change broadcasts and tracks the connection state.
     */
    final class ConnectivityReceiver extends BroadcastReceiver {

        private final IntentFilter filter = new IntentFilter();
        /**
         * Last known connection state. onReceive compares against it to detect transitions.
         */
        private boolean isConnected;

        ConnectivityReceiver() {

            // add relevant filters (actions to notify on)
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        /**
         * Register receiver.
         * @param context the context to register with
         */
        public final void register(Context context) {

            // register to system broadcast messages
            // notice: we are saving the 'last' state
            //         of the connection status (check method)
            final Intent currentStatus =
                    context.registerReceiver(this, filter);

            // init state values...
            isConnected = isNetworkAvailable();

            // CONNECTIVITY_ACTION is a sticky broadcast, so registerReceiver returns the last one
            // or null. isConnected was just set, so this call broadcasts only if the state changed
            // between the two checks.
            onReceive(context, currentStatus);

            String message = "RegisteredReceiver, currentStatus = " + currentStatus;
            Logger.trace(TAG);
            message = "RegisteredReceiver, lastConnectionState = " + this.isConnected;
            Logger.trace(TAG);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {

                // A null intent, meaning no sticky broadcast yet, is ignored.
                if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    // get connection status
                    final boolean isConnected = isNetworkAvailable();

                    String message = "isConnected " + isConnected;
                    Logger.trace(TAG);
                    message = "lastConnectionState " + this.isConnected;
                    Logger.trace(TAG);

                    // if connection status changed, pass the new status to front-end
                    if (this.isConnected != isConnected) {

                        this.isConnected = isConnected;

                        Broadcaster.sendBroadcast(isConnected ? "CONNECTION_CONNECTED" : "CONNECTION_DISCONNECTED");

                        message = "Getting broadcast with action " + intent.getAction() + ", connected = " + this.isConnected;
                        Logger.debug(TAG, message);
                    }
                }
        }
    }
}
