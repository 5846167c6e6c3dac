/*
 * Parses a subscription change notification. The required body must carry a non-empty subscription
 * id, and each element of its optional "changes" array becomes a ConversationChange. A missing
 * array yields zero changes, while any element that is not an object, lacks type or result, or
 * whose result has no conversation id fails the whole parse with JSONException.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionChanges extends BaseResponse<SubscriptionChanges.SubscriptionChangesBody> {
    public SubscriptionChangesBody body;

    public SubscriptionChanges(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        this.body = new SubscriptionChangesBody(jsonObject.getJSONObject("body"));
    }

    public static final class SubscriptionChangesBody {
        public String subscriptionId;
        public ConversationChange[] changes;

        public SubscriptionChangesBody(JSONObject bodyJSON) throws JSONException {
            this.subscriptionId = bodyJSON.optString("subscriptionId");
            if (TextUtils.isEmpty(this.subscriptionId)) {
                throw new JSONException("no subscription id");
            }
            JSONArray changes = bodyJSON.optJSONArray("changes");
            if (changes == null) {
                changes = new JSONArray();
            }
            this.changes = new ConversationChange[changes.length()];
            for (int i = 0; i < this.changes.length; ++i) {
                this.changes[i] = new ConversationChange(changes.getJSONObject(i));
            }
        }
    }
}
