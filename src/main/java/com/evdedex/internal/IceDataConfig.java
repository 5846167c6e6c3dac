/*
 * Signal subclass that tags its JSON payload as ICE_DATA.
 */
package com.evdedex.internal;

import org.json.JSONObject;

public final class IceDataConfig extends Signal {
    public IceDataConfig(final JSONObject jsonObject) {
        super(SignalType.ICE_DATA, jsonObject);
    }
}
