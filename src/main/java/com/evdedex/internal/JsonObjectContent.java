/*
 * Sends a JSON object as an application/json text body. The object is serialized on every getText
 * or getContent call, so changes made to it before sending are included.
 */
package com.evdedex.internal;

import org.json.JSONObject;

public class JsonObjectContent extends StringRequestContent {
    private static final String TAG = "cuu";

    private JSONObject jsonObject;

    @Override
    public final Object getContent() {
        return getText();
    }

    public JsonObjectContent(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public final String getText() {
        // A null object gives an empty string body.
        if (this.jsonObject != null) {
            return this.jsonObject.toString();
        }

        return "";
    }

    @Override
    public final String getContentType() {
        return "application/json";
    }
}
