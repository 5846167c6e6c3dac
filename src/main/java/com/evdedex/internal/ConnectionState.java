/*
 * Only declares the contract. The per-account flags it reads and writes are stored by whichever
 * class implements it.
 */
package com.evdedex.internal;

/**
 * Connection state of one account: how its last connection attempts went and what the server
 * settings allow.
 */
public interface ConnectionState {
    boolean hasCloseRequest();

    boolean isActive();

    void setConnectionFailed(boolean failed);

    boolean isConnectionFailed();

    boolean hasConnectedBefore();

    void setMinSdkVersion(String minSdkVersion);

    void setAutoMessagesEnabled(boolean enabled);
}
