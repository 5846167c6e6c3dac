/*
 * Holds a form invitation read from JSON and turns it back into JSON text for storage as the
 * message text.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secure form invitation: {"invitationId","title","formId"}.
 */
public class ButtonContent implements ContentItem {
    public String invitationId;
    public String title;
    public String formId;

    public ButtonContent(JSONObject json) {
        // The opt getters mean a missing key does not fail construction.
        invitationId = json.optString("invitationId");
        title = json.optString("title");
        formId = json.optString("formId");
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.FORM;
    }

    /**
     * The invitation as the stored message text: the JSON that the form bubble
     * (FormHolder.setMessageText) and the message previews read back.
     */
    @Override
    public String getText() {
        JSONObject json = new JSONObject();
        try {
            json.put("formId", formId);
            json.put("invitationId", invitationId);
            json.put("title", title);
        } catch (JSONException e) {
            // On a JSON failure the plain title is returned, so readers of this text must also
            // accept text that isn't JSON.
            return title;
        }
        return json.toString();
    }
}
