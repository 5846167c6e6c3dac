/*
 * Signal subclass that tags its JSON payload as SDP_DATA.
 */
package com.evdedex.internal;

import org.json.JSONObject;

public final class SdpDataConfig extends Signal {
    public SdpDataConfig(final JSONObject jsonObject) {
        super(SignalType.SDP_DATA, jsonObject);
    }
}
