/*
 * Builds the id and participant role of a message originator from JSON, returning null instead of
 * throwing JSONException.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class Originator {
    public static final String TAG = "coa";
    public String id;
    public Participants.ParticipantRole role;

    /**
     * Returns null for a null object and for one lacking "id" or "role". An unknown role name
     * throws IllegalArgumentException, which this method does not catch.
     */
    public static Originator fromJson(JSONObject json) {
        if (json == null) {
            Logger.debug(TAG);
            return null;
        }
        Originator instance = new Originator();
        try {
            instance.id = json.getString("id");
            instance.role = Participants.ParticipantRole.valueOf(json.getString("role"));
            return instance;
        } catch (JSONException e) {
            Logger.error(TAG, "fromJson: missing mandatory information");
            return null;
        }
    }
}
