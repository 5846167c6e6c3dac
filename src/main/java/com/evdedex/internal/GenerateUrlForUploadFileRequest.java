/*
 * Asks the server for an upload URL given a file type and size, which are sent together as the
 * request body.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenerateUrlForUploadFileRequest extends BaseGenerateUrlRequest {
    String fileType;
    int fileSize;

    public GenerateUrlForUploadFileRequest(String type, int size) {
        fileType = type;
        fileSize = size;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        JSONObject fileTypeObject = new JSONObject();
        fileTypeObject.put("fileType", fileType);
        // The size is sent as a JSON string, so 2048 goes out as "2048" rather than a number.
        fileTypeObject.put("fileSize", String.valueOf(fileSize));
        jsonRequest.put("body", fileTypeObject);
    }

    @Override
    public final String getRequestType() {
        return ".ams.ms.GenerateURLForUploadFile";
    }

}
