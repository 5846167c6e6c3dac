/*
 * Asks the server for a download URL for one relative path, sent alone as the request body under
 * "relativePath" and replacing the base request type.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenerateUrlForDownloadFileRequest extends BaseGenerateUrlRequest {
    String relativePath;

    public GenerateUrlForDownloadFileRequest(String path) {
        relativePath = path;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        JSONObject relativePathObj = new JSONObject();
        relativePathObj.put("relativePath", relativePath);
        jsonRequest.put("body", relativePathObj);
    }

    @Override
    public final String getRequestType() {
        return ".ams.ms.GenerateURLForDownloadFile";
    }
}
