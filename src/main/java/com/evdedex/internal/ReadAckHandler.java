package com.evdedex.internal;

/**
 * Holds the controller and the receiver registration that ReadAckListener uses for read-ack
 * broadcasts.
 */
public class ReadAckHandler {
    public static final String TAG = "dai";

    public ReceiverRegistration receiver;
    public final ConversationController controller;

    public ReadAckHandler(ConversationController controller) {
        this.controller = controller;
        // Listens for the app moving to the foreground, to send read acks then.
        this.receiver = new ReceiverRegistration.Builder().addAction("SCREEN_FOREGROUND_ACTION").build(new ReadAckListener(this));
    }

    /**
     * Sends the read acks of the brand's conversation, as ReadAckListener does on a foreground
     * broadcast (the brand is its own target).
     */
    public final void sendReadAck(String brandId) {
        String consumerId = controller.tokenStore.getConsumerId(brandId);
        controller.formManager.sendReadAcks(brandId, brandId, consumerId);
    }
}
