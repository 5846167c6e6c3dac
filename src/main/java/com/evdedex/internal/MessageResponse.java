/*
 * Parses a reply whose "body" object holds one LastContentEvent; construction throws when body is
 * missing.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageResponse extends BaseResponse {
    public LastContentEvent message;

    public MessageResponse(JSONObject object) throws JSONException {
        super(object);
        message = new LastContentEvent(object.getJSONObject("body"));
    }
}
