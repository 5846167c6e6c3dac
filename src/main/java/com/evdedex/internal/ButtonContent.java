package com.evdedex.internal;

import org.json.JSONObject;

/**
 * A secure form invitation: {"invitationId","title","formId"}.
 */
public class ButtonContent implements ContentItem {
    public String invitationId;
    public String title;
    public String formId;

    public ButtonContent(JSONObject json) {
        invitationId = json.optString("invitationId");
        title = json.optString("title");
        formId = json.optString("formId");
    }

    @Override
    public ContentKind getKind() {
        return ContentKind.FORM;
    }

    @Override
    public String getText() {
        return title;
    }
}
