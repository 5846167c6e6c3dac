/*
 * Captures a log line with its creation time and turns it into a JSON object with the keys time,
 * level, tag and message.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line sent in a loggos bulk.
 */
public class LogEvent {
    public final long timestamp;
    public final String level;
    public final String tag;
    public final String message;

    public LogEvent(String level, String tag, String message) {
        this.timestamp = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", timestamp);
            // A null level, tag or message leaves its key out, because put with null removes the
            // mapping.
            json.put("level", level);
            json.put("tag", tag);
            json.put("message", message);
        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned.
            Logger.error("LogEvent", e);
        }
        return json;
    }
}
