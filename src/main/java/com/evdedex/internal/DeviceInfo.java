package com.evdedex.internal;

/**
 * Device details that go with an uploaded or downloaded file. Nothing fills them yet.
 */
public class DeviceInfo {
}
