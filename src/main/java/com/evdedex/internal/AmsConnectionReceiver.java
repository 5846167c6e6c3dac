/*
 * Receives the connection-update broadcast and finishes the owning trigger only when the
 * broadcast's boolean extra is true; a broadcast without that extra counts as false and is
 * ignored.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

final class AmsConnectionReceiver implements ReceiverRegistration.ReceiverListener
{

    final AmsConnectionTrigger trigger;

    @Override
    public final void onReceive2(Context context, Intent intent)
    {
        Logger.debug(AmsConnectionTrigger.TAG);
        if (intent.getBooleanExtra("BROADCAST_AMS_CONNECTION_UPDATE_EXTRA", false))
        {
            trigger.complete();
        }
    }

    AmsConnectionReceiver(AmsConnectionTrigger amsconnectiontrigger)
    {
        super();
        trigger = amsconnectiontrigger;
    }
}
