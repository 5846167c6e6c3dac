/*
 * Defines a request with an empty body and its response, which keeps "body" as a string and throws
 * JSONException when that key is missing.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqBodyRequest extends BodyRequest {
    private static final String TAG = "cnp";

    @Override
    public final void fillBody(JSONObject parent) throws JSONException {
        parent.put("body", new JSONObject());
    }

    @Override
    public final String getRequestType() {
        return ".ReqBody";
    }

    public static final class ReqBodyResponse extends BaseResponse<String> {
        public String body;

        public ReqBodyResponse(JSONObject json) throws JSONException {
            super(json);

            body = json.getString("body");
        }
    }
}
