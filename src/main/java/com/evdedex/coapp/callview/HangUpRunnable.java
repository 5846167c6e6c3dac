/*
 * Runnable that tells one CallEventListener to hang up; CallView starts one per listener, each on
 * its own thread.
 */
package com.evdedex.coapp.callview;

import com.evdedex.internal.CallEventListener;

final class HangUpRunnable implements Runnable {
    final CallView callView;
    final CallEventListener listener;

    HangUpRunnable(CallView callView, CallEventListener listener) {
        this.callView = callView;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onHangUp();
    }
}
