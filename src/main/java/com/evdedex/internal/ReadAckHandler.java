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
    }
}
