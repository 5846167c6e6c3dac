/*
 * Listener base for one socket URL: onStateChanged must be implemented and onDisconnected is
 * optional. SocketManager calls both outside its listener lock.
 */
package com.evdedex.internal;

/**
 * Told each time the state of a socket changes (see SocketManager.registerListener).
 */
public abstract class SocketStateCallback {
    public abstract void onStateChanged(SocketStatus.State state);

    /**
     * Told when the server closed the socket, with the close reason and code.
     */
    public void onDisconnected(String reason, int code) {
    }
}
