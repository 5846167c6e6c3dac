/*
 * Carries a hosted file message in both directions. The JSON constructor reads an incoming
 * message, the four-value constructor builds an outgoing one, and getMessage writes the same four
 * keys back, so the two forms match.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file (image) message: {"caption","relativePath","fileType","preview"}.
 */
public class HostedFileMessage implements ContentItem, MessageContent {
    private static final String TAG = "HostedFileMessage";

    public String caption;
    public String relativePath;
    public String fileType;
    public String preview;

    /**
     * optString turns missing keys into empty strings, so received fields are never null; the
     * other constructor may hold nulls.
     */
    public HostedFileMessage(JSONObject json) {
        caption = json.optString("caption");
        relativePath = json.optString("relativePath");
        fileType = json.optString("fileType");
        preview = json.optString("preview");
    }

    public HostedFileMessage(String caption, String relativePath, String fileType, String preview) {
        this.caption = caption;
        this.relativePath = relativePath;
        this.fileType = fileType;
        this.preview = preview;
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.HOSTED_FILE;
    }

    @Override
    public String getText() {
        return caption;
    }

    @Override
    public Object getMessage() {
        JSONObject message = new JSONObject();
        try {
            // JSONObject.put removes the key when its value is null, so null fields are left out
            // of the outgoing message rather than sent as null.
            message.put("caption", caption);
            message.put("relativePath", relativePath);
            message.put("fileType", fileType);
            message.put("preview", preview);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        return message;
    }
}
