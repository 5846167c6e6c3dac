/*
 * Reads the envelope shared by every incoming socket message out of its JSON; the body is not read
 * here.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message received on the socket: {"reqId":id,"code":n,"type":"...","body":...}.
 * reqId is -1 and code 0 where the message carries none.
 */
public class BaseResponse<T> {
    public static final String KEY_REQUEST_ID = "reqId";
    public static final String KEY_CODE = "code";
    public static final String KEY_TYPE = "type";
    public static final String KEY_BODY = "body";

    public int code;
    public long requestId;
    public String type;

    public BaseResponse(JSONObject json) throws JSONException {
        // The opt getters don't throw on a missing key, so a message with no reqId or code still
        // builds.
        requestId = json.optLong(KEY_REQUEST_ID, -1);
        code = json.optInt(KEY_CODE, 0);
        type = json.optString(KEY_TYPE);
    }
}
