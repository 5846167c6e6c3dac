/*
 * Sends a JSON array as an application/json text body, serialized with JSONArray.toString each
 * time HttpSender asks for the content.
 */
package com.evdedex.internal;

import org.json.JSONArray;

public class JsonArrayContent extends StringRequestContent {
    private static final String TAG = "cut";

    private JSONArray array;

    @Override
    public final Object getContent() {
        return getText();
    }

    public JsonArrayContent(JSONArray array) {
        this.array = array;
    }

    @Override
    public final String getText() {
        // A null array yields an empty body text rather than the word null.
        if (this.array != null) {
            return this.array.toString();
        }

        return "";
    }

    @Override
    public final String getContentType() {
        return "application/json";
    }
}
