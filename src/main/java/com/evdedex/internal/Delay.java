/*
 * Holds a delay type and its end time; both keys are required, and a missing one throws
 * JSONException.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class Delay {
    public String type;
    public long tillWhen;

    public Delay(JSONObject jsonObject) throws JSONException {
        this.type = jsonObject.getString("type");
        this.tillWhen = jsonObject.getLong("tillWhen");
    }
}
