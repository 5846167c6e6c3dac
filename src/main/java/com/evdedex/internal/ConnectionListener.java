/*
 * Callbacks through which the connection state machine reports connection lifecycle changes and
 * task failures.
 */
package com.evdedex.internal;

public interface ConnectionListener {
    void onConnecting();
    void onConnected();
    void onDisconnecting();
    void onDisconnected();
    void onConnectionAborted();
    void onConnectionError(TaskType taskType, String msg);
}
