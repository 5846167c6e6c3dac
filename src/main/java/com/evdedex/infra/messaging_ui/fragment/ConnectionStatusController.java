package com.evdedex.infra.messaging_ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdedex.internal.ConversationActions;
import com.evdedex.internal.R;
import com.evdedex.internal.ReceiverRegistration;

/**
 * Status line above the message list: "connecting" while the brand's socket is not ready, a short
 * "connected" once it is, and "no connection" after a failed attempt, which retries the connection
 * through the callback after a pause. The conversation screen sets callback and receiverRegistration.
 */
public class ConnectionStatusController extends TextView {

    /**
     * How long the connected text stays before HideRunnable hides the line.
     */
    private static final long HIDE_DELAY_MS = 1500L;
    /**
     * Pause after a failed attempt before RetryRunnable calls the callback.
     */
    private static final long RETRY_DELAY_MS = 5000L;

    /**
     * May stay null; RetryRunnable then does nothing.
     */
    public ConversationActions callback;
    public ReceiverRegistration receiverRegistration;
    public final Runnable pendingStatusRunnable = new RetryRunnable();
    public final Runnable pendingHideRunnable = new HideRunnable();

    public ConnectionStatusController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showConnected() {
        // Being connected cancels a retry still pending from an earlier error.
        removeCallbacks(pendingStatusRunnable);
        // Only a line already shown switches to connected and is then hidden; a hidden line stays
        // hidden, so a connection that never dropped shows nothing.
        if (getVisibility() == View.VISIBLE) {
            setText(R.string.lp_connection_status_connected);
            // Removed before posting, so repeated connected broadcasts restart the 1.5 s delay
            // instead of queuing several hides.
            removeCallbacks(pendingHideRunnable);
            postDelayed(pendingHideRunnable, HIDE_DELAY_MS);
        }
    }

    /**
     * socketReady tells whether the socket is open but the conversation not yet connected.
     */
    public void showDisconnected(boolean socketReady) {
        // A pending hide is dropped so an earlier connected status cannot make this line vanish; a
        // pending retry is left in place.
        removeCallbacks(pendingHideRunnable);
        setText(R.string.lp_connection_status_connecting);
        setVisibility(View.VISIBLE);
    }

    /**
     * A failed attempt: shows "no connection" and connects again after a pause.
     */
    public void showConnectionError() {
        removeCallbacks(pendingHideRunnable);
        setText(R.string.lp_connection_status_no_network);
        setVisibility(View.VISIBLE);
        // Removing first keeps at most one retry queued, so a burst of errors leads to a single
        // retry 5 s after the last one.
        removeCallbacks(pendingStatusRunnable);
        postDelayed(pendingStatusRunnable, RETRY_DELAY_MS);
    }

    final class HideRunnable implements Runnable {
        @Override
        public void run() {
            // GONE also gives the line's space back to the layout below it.
            setVisibility(View.GONE);
        }
    }

    final class RetryRunnable implements Runnable {
        @Override
        public void run() {
            // Without a callback the retry is a no-op, and nothing posts it again.
            if (callback != null) {
                callback.setAuthKey();
            }
        }
    }

    /**
     * Moves the status line with the connection broadcasts of the messaging core.
     */
    public static final class ShowConnectionStatus implements ReceiverRegistration.ReceiverListener {

        final ConnectionStatusController controller;

        public ShowConnectionStatus(ConnectionStatusController controller) {
            this.controller = controller;
        }

        @Override
        public void onReceive2(Context context, Intent intent) {
            // Actions are compared as strings, so any action other than the three named ones falls
            // to the last branch and shows connecting.
            String action = intent.getAction();
            if ("BROADCAST_KEY_SOCKET_READY_ACTION".equals(action)) {
                // The extra defaults to false, so a ready broadcast without it shows connecting.
                if (intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false)) {
                    controller.showConnected();
                } else {
                    controller.showDisconnected(false);
                }
            } else if ("BROADCAST_SOCKET_OPEN_ACTION".equals(action)) {
                // An open socket still counts as connecting until a ready broadcast with true
                // arrives.
                controller.showDisconnected(true);
            } else if ("BROADCAST_CONNECTING_TO_SERVER_ERROR".equals(action)) {
                // Only this action schedules a retry.
                controller.showConnectionError();
            } else {
                // BROADCAST_START_CONNECTING and CONNECTION_DISCONNECTED
                controller.showDisconnected(false);
            }
        }
    }
}
