/*
 * A dialog parsed from a COBROWSE entry that also keeps its "metaData" object serialized as a JSON
 * string, or null when that object is absent.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class CobrowseDialog extends Dialog2 {
    public final String metaData;

    public CobrowseDialog(JSONObject item) throws JSONException {
        super(item);

        assert ChannelType.COBROWSE.equals(this.channelType);

        JSONObject metaData = item.optJSONObject("metaData");
        this.metaData = metaData != null ? metaData.toString() : null;
    }
}
