/*
 * Builds the body of a consumer request to open a conversation. The body carries the app id, the
 * TTR definition name, the brand id, the skill id and a mobile app context holding the current
 * locale tag.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateConversationRequest extends RequestConversationRequest {
    public TtrType ttrDef;
    public String brandId;
    public String appId;
    public String skillId;

    public CreateConversationRequest(String appId, TtrType ttrDef, String brandId, String skillId) {
        this.ttrDef = ttrDef;
        this.appId = appId;
        this.brandId = brandId;
        this.skillId = skillId;
    }

    @Override
    public final void fillBody(JSONObject jsonObject) throws JSONException {
        JSONObject appContext = new JSONObject();
        appContext.put("APP_ID", this.appId);

        JSONObject conversationContext = new JSONObject();
        conversationContext.put("type", "MobileAppContext");
        conversationContext.put("lang", LocaleHelper.getLocaleTag(null, null));
        this.body.put("conversationContext", conversationContext);

        this.body.put("context", appContext);

        this.body.put("ttrDefName", this.ttrDef.name());
        this.body.put("brandId", this.brandId);

        // A null or empty skill id is sent as the number -1 instead of a string.
        if (TextUtils.isEmpty(this.skillId)) {
            this.body.put("skillId", -1);
        } else {
            this.body.put("skillId", skillId);
        }
        jsonObject.put("body", this.body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.cm.ConsumerRequestConversation";
    }
}
