/*
 * Holder that the version request fills; versionName stays null until a successful reply.
 */
package com.evdedex.internal;

/**
 * Latest app version published by the backend, as a versionName ("x.y.z").
 */
public final class LatestVersion {
    public String versionName;
}
