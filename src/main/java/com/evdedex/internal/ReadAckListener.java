/*
 * Listens to the broadcasts registered by ReadAckHandler. It sends read acks for the target named
 * in the intent, but only when the broadcast says the app is in the foreground and the brand's
 * connection is up.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

public final class ReadAckListener implements ReceiverRegistration.ReceiverListener {
    final ReadAckHandler readAckHandler;

    public ReadAckListener(ReadAckHandler readAckHandler) {
        this.readAckHandler = readAckHandler;
    }

    @Override
    public final void onReceive2(Context context, Intent intent) {
        String brandId = intent.getStringExtra("brand_id");
        String targetId = intent.getStringExtra("target_id");
        if (intent.getBooleanExtra("is_foreground", false)
                && readAckHandler.controller.brandStore.isConnected(brandId)) {
            Logger.log(ReadAckHandler.TAG, "Sending read ack for targetId ".concat(String.valueOf(targetId)));
            // The consumer id is looked up by target id, not by brand id;
            // ReadAckHandler.sendReadAck passes the brand as both.
            String consumerId = readAckHandler.controller.tokenStore.getConsumerId(targetId);
            readAckHandler.controller.formManager.sendReadAcks(brandId, targetId, consumerId);
        }
    }
}
