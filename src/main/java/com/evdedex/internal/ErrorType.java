/*
 * Uses int codes rather than an enum, and the private constructor keeps the class from being
 * instantiated.
 */
package com.evdedex.internal;

/**
 * Why a message can't be sent now (ConversationController.checkSendPreconditions); 0 means it
 * can.
 */
public final class ErrorType {
    public static final int BRAND_NOT_ACTIVE = 1;
    public static final int CONVERSATION_NOT_OPEN = 2;

    private ErrorType() {
    }
}
