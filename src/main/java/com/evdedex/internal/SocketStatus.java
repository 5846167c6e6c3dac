/*
 * Holds only the State enum. SocketHandler ends a socket in ERROR after a failure and in CLOSED
 * otherwise.
 */
package com.evdedex.internal;

/**
 * States of one messaging socket.
 */
public final class SocketStatus {

    private SocketStatus() {
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED,
        ERROR
    }
}
