/*
 * A checked exception with an optional message and nothing else added.
 */
package com.evdedex.internal;

public final class ChatException extends Exception {
    public ChatException() {

    }

    public ChatException(String msg) {
        super(msg);
    }
}
