/*
 * Init values shared by SDK configs; for now only the SDK version string.
 */
package com.evdedex.internal;

/**
 * Init parameters shared by every SDK config: the SDK version string.
 */
public class BaseConfig {
    public String sdkVersion;

    public BaseConfig(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
