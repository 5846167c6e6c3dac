/*
 * Serves both directions of a form submission: the JSON constructor reads the ids of a received
 * one, the key/iv constructor builds the outgoing reply, and getMessage writes only key and iv.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secure form submission. Received: {"invitationId","submissionId"}. Sent: the key and IV the
 * submitted form data was encrypted with.
 */
public class FormSubmitContent implements ContentItem, MessageContent {
    private static final String TAG = "FormSubmitContent";

    public String invitationId;
    public String submissionId;
    public String key;
    public String iv;

    /**
     * optString yields an empty string, not null, for a missing id, so getText never returns null
     * for received content.
     */
    public FormSubmitContent(JSONObject json) {
        invitationId = json.optString("invitationId");
        submissionId = json.optString("submissionId");
    }

    public FormSubmitContent(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.FORM_SUBMISSION;
    }

    @Override
    public String getText() {
        return submissionId;
    }

    @Override
    public Object getMessage() {
        JSONObject message = new JSONObject();
        // A failed put is only logged, and the object built so far is still returned.
        try {
            message.put("key", key);
            message.put("iv", iv);
        } catch (JSONException e) {
            Logger.error(TAG, e);
        }
        return message;
    }
}
