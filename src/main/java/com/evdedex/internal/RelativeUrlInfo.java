/*
 * Reads a relative path and the temporary URL signature parameters from a response body. A null
 * body leaves both fields null, while a body without "queryParams" throws JSONException.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class RelativeUrlInfo {
    private static final String TAG = "com.evdedex.internal.cnq";
    public String relativePath;
    public TempUrlSignature queryParams;

    public RelativeUrlInfo(JSONObject bodyObject) throws JSONException {
        if (null != bodyObject) {
            this.relativePath = bodyObject.optString("relativePath");
            this.queryParams = new TempUrlSignature(bodyObject.getJSONObject("queryParams"));
            new StringBuilder("RELATIVE_PATH:").append(relativePath).append(" TEMP_URL:")
                    .append(queryParams.signature).append(" EXPIRE_TIME:").append(queryParams.expires);
            Logger.debug(TAG);
        }
    }
}
