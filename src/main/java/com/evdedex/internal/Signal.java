/*
 * Wraps a JSON signaling message together with its type. fromString parses text, and fromJson
 * picks a subclass by the keys present, returning null when none match.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signaling message received from the remote side, wrapping its JSON payload.
 */
public class Signal {

    private final static String TAG = CoAppLog.tagFor(Signal.class);

    public enum SignalType {
        SDP_DATA, ICE_SERVERS, ICE_DATA
    }

    protected JSONObject json;
    protected SignalType type;

    public Signal(SignalType type, JSONObject json) {

        this.type = type;
        this.json = json;

        // Logging calls json.toString(), so a null json throws here even though getString handles
        // a null json.
        CoAppLog.logVerbose(TAG, String.format("Got new Remote signal:\n%s", json.toString()));
    }

    public final String getString(String field) {

        if (json != null) {

            try {

                // A missing field prints a stack trace and returns null; JSONObject coerces
                // non-string values to strings.
                return json.getString(field);

            } catch (Exception ex) {

                ex.printStackTrace();

                return null;
            }

        } else {

            return null;
        }
    }

    public final JSONObject getJson() {

        return json;
    }

    public static Signal fromJson(JSONObject json){

        Signal signal = null;

        // The order of checks matters: a message with both "sdp" and "candidate" is treated as SDP
        // data. A message matching none of the checks returns null after a warning.
        if (json.has("sdp")) {

            signal = new SdpDataConfig(json);

        } else if (json.has("candidate")) {

            signal = new IceDataConfig(json);

        } else if(IceServersConfig.hasIceServers(json)){

            signal = new IceServersConfig(json);

        } else {

            CoAppLog.logWarning(TAG, "Unable to determine type of signal message. JSON is: " + json.toString());
        }
        return signal;
    }

    public static Signal fromString(String json){

        try {

            // Invalid JSON text yields null instead of an exception, so callers must check for
            // null from both fromString and fromJson.
            return fromJson(new JSONObject(json));

        } catch (JSONException exception) {

            exception.getCause();
            CoAppLog.logWtf(TAG, "getFromWailed");
        }

        return null;
    }

    public final SignalType getType() {

        return type;
    }

    @Override
    public String toString() {

        return json.toString();
    }
}
