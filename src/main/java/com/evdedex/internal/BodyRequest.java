/*
 * Base of outgoing socket requests: toJson puts the caller's request id and the subclass's type
 * into a new envelope, lets fillBody add the rest, and serializes it.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON sent on the socket for one request: {"id":requestId,"type":getRequestType()}
 * plus what fillBody adds (usually "body").
 */
public abstract class BodyRequest {
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";

    /**
     * toJson never adds this object itself; it reaches the envelope only if a subclass's fillBody
     * puts it there.
     */
    protected JSONObject body = new JSONObject();

    public abstract String getRequestType();

    /**
     * Adds the request's own keys to the envelope.
     */
    public abstract void fillBody(JSONObject jsonRequest) throws JSONException;

    public String toJson(long requestId) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put(KEY_ID, requestId);
            jsonRequest.put(KEY_TYPE, getRequestType());
            fillBody(jsonRequest);
        } catch (JSONException e) {
            // A failing put is only logged, so a partly built envelope is still returned.
            Logger.error(getClass().getSimpleName(), e);
        }
        return jsonRequest.toString();
    }

    public String toJsonString(long requestId) {
        return toJson(requestId);
    }
}
