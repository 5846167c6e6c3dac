/*
 * The state machine uses this to check connectivity and to start or stop the connection service.
 */
package com.evdedex.internal;

public interface ConnectionService {
    boolean isConnected();
    void start();
    void stop();
}
