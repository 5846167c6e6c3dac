package com.evdedex.infra.messaging_ui.fragment;

import android.content.Context;
import android.content.Intent;

import com.evdedex.internal.ReceiverRegistration;

/**
 * Moves the status line with the connection broadcasts of the messaging core.
 */
public final class ConnectionStatusController$1 implements ReceiverRegistration.ReceiverListener {

    final ConnectionStatusController controller;

    public ConnectionStatusController$1(ConnectionStatusController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive2(Context context, Intent intent) {
        String action = intent.getAction();
        if ("BROADCAST_KEY_SOCKET_READY_ACTION".equals(action)) {
            if (intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false)) {
                controller.showConnected();
            } else {
                controller.showDisconnected(false);
            }
        } else if ("BROADCAST_SOCKET_OPEN_ACTION".equals(action)) {
            controller.showDisconnected(true);
        } else if ("BROADCAST_CONNECTING_TO_SERVER_ERROR".equals(action)) {
            controller.showConnectionError();
        } else {
            // BROADCAST_START_CONNECTING and CONNECTION_DISCONNECTED
            controller.showDisconnected(false);
        }
    }
}
