/*
 * Wraps one entry of a subscription change list: its "type" string plus the parsed "result"
 * notification; a missing key throws JSONException.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationChange {
    public String type;

    public ConversationNotification result;

    public ConversationChange(JSONObject jsonObject) throws JSONException {
        this.type = jsonObject.getString("type");
        this.result = new ConversationNotification(jsonObject.getJSONObject("result"));
    }
}
