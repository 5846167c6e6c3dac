package com.evdedex.internal;

/**
 * Latest app version published by the backend, as a versionName ("x.y.z").
 */
public final class pk {
    public String versionName;
}
