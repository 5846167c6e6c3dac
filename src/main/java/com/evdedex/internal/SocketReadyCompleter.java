/*
 * Broadcast listener that completes its SocketReadyTrigger when the received intent has the
 * socket-ready extra set to true.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

final class SocketReadyCompleter implements ReceiverRegistration.ReceiverListener
{

    /**
     * Completed on every broadcast whose extra is true, not only the first.
     */
    final SocketReadyTrigger trigger;

    @Override
    public final void onReceive2(Context context, Intent intent)
    {
        // A missing extra counts as false, so a not-ready broadcast leaves the receiver
        // registered.
        if (intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false))
        {
            trigger.complete();
        }
    }

    SocketReadyCompleter(SocketReadyTrigger socketreadytrigger)
    {
        super();
        trigger = socketreadytrigger;
    }
}
