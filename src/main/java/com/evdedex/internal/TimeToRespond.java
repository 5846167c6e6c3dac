/*
 * Holds a TTR type and value from optional keys, with an empty type and a value of -1 when they
 * are absent.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeToRespond {
    public String ttrType;
    public int value;

    public TimeToRespond(JSONObject jsonObject) throws JSONException {
        this.ttrType = jsonObject.optString("ttrType");
        this.value = jsonObject.optInt("value", -1);
    }
}
