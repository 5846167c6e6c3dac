/*
 * Defines a request with an empty body and its response, which reads the required "currentTime"
 * long from the response body; a missing body or field throws JSONException.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClockRequest extends BodyRequest {
    private static final String TAG = "cnm";

    @Override
    public final void fillBody(JSONObject parent) throws JSONException {
        parent.put("body", new JSONObject());
    }

    @Override
    public final String getRequestType() {

        return ".GetClock";
    }

    public static final class GetClockResponse extends BaseResponse<GetClockResponse.GetClockBody> {
        public static String PATH = ".GetClock$Response";

        public GetClockBody body = new GetClockBody();

        public GetClockResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject body = json.getJSONObject("body");

            this.body.currentTime = body.getLong("currentTime");
        }

        public static final class GetClockBody {
            public long currentTime;
        }
    }
}
