/*
 * Base for requests that ask the server for a URL; subclasses supply the body and may replace the
 * request type, and a reply's "body" object is parsed into a RelativeUrlInfo.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGenerateUrlRequest extends BodyRequest {
    public final static class GenerateUrlResponse extends BaseResponse<RelativeUrlInfo> {
        public RelativeUrlInfo result;

        public GenerateUrlResponse(JSONObject jsonResponse) throws JSONException {
            super(jsonResponse);
            // getJSONObject throws JSONException when "body" is missing or not an object, so such
            // a reply fails construction.
            result = new RelativeUrlInfo(jsonResponse.getJSONObject("body"));
        }
    }

    @Override
    public String getRequestType() {
        return ".ams.ms.BaseGenerateURL";
    }

    @Override
    public abstract void fillBody(JSONObject jsonRequest) throws JSONException;
}
