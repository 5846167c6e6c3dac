package com.evdedex.internal;

import com.evdedex.coapp.CoApp;

import java.util.Set;

/**
 * Runs when screen projection is declined: removes "screen" and "control" from the shared granted
 * set in place, then accepts the call with the remaining permissions.
 */
public final class MediaStreamManager$15 implements Runnable {
    final MediaStreamManager manager;

    public MediaStreamManager$15(MediaStreamManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        CoAppLog.logDebug(MediaStreamManager.TAG, "Screencast MediaProjection permission was declined. Escalating down!");
        Set<String> toBeDeclined = CallPermissions.getInstance().granted;
        if (toBeDeclined.contains("screen")) {
            toBeDeclined.remove("screen");
        }
        if (toBeDeclined.contains("control")) {
            toBeDeclined.remove("control");
        }
        CoApp.getInstance().onAcceptCall(CallPermissions.joinSet(toBeDeclined));
    }
}
