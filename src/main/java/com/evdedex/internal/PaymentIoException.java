/*
 * An IOException that carries only a message.
 */
package com.evdedex.internal;

import java.io.IOException;

public final class PaymentIoException extends IOException {
    public PaymentIoException(String message) {
        super(message);
    }
}
