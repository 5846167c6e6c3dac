/*
 * Parses the channel type of a dialog from JSON; any value other than "COBROWSE", including a
 * missing key, leaves the MESSAGING default in place.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDialog {
    public ChannelType channelType = ChannelType.MESSAGING;

    public BaseDialog(JSONObject item) throws JSONException {
        String json = item.optString("channelType");
        // extract the channel type if appears
        if ("COBROWSE".equals(json)) {
            this.channelType = ChannelType.COBROWSE;
        }
    }

    public enum ChannelType {
        MESSAGING,
        COBROWSE
    }
}
