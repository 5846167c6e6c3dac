package com.evdedex.infra.messaging_ui.fragment;

import android.content.Context;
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

    private static final long HIDE_DELAY_MS = 1500L;
    private static final long RETRY_DELAY_MS = 5000L;

    public ConversationActions callback;
    public ReceiverRegistration receiverRegistration;
    public final Runnable pendingStatusRunnable = new RetryRunnable();
    public final Runnable pendingHideRunnable = new HideRunnable();

    public ConnectionStatusController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showConnected() {
        removeCallbacks(pendingStatusRunnable);
        if (getVisibility() == View.VISIBLE) {
            setText(R.string.lp_connection_status_connected);
            removeCallbacks(pendingHideRunnable);
            postDelayed(pendingHideRunnable, HIDE_DELAY_MS);
        }
    }

    /**
     * socketReady tells whether the socket is open but the conversation not yet connected.
     */
    public void showDisconnected(boolean socketReady) {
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
        removeCallbacks(pendingStatusRunnable);
        postDelayed(pendingStatusRunnable, RETRY_DELAY_MS);
    }

    final class HideRunnable implements Runnable {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    }

    final class RetryRunnable implements Runnable {
        @Override
        public void run() {
            if (callback != null) {
                callback.setAuthKey();
            }
        }
    }
}
