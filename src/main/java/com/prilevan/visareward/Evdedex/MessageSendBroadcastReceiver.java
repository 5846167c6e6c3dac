/*
 * Receives a broadcast and reads its "message" and "brandId" string extras into locals; either is
 * null when the sender left it out.
 */
package com.prilevan.visareward.Evdedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageSendBroadcastReceiver extends BroadcastReceiver {

    private final String tag = MessageSendBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        final String brandID = intent.getStringExtra("brandId");
    }
}
