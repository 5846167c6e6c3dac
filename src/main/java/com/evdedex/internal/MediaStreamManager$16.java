package com.evdedex.internal;

import com.evdedex.coapp.CoApp;

/**
 * Declining here hangs up the whole call instead of continuing.
 */
public final class MediaStreamManager$16 implements Runnable {
    final MediaStreamManager manager;

    public MediaStreamManager$16(MediaStreamManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        CoApp.getInstance().onHangUp();
    }
}
