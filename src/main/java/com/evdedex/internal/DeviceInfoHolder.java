/*
 * Mutable slot for a DeviceInfo, null until code sets it.
 */
package com.evdedex.internal;

/**
 * Holds the DeviceInfo of an image message while it is being sent.
 */
public class DeviceInfoHolder {
    public DeviceInfo deviceInfo;
}
