/*
 * Builds a request that ends a subscription by its id. The constructor argument, named convId, is
 * stored and sent as "subscriptionId" in the body.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeExConversationsRequest extends BodyRequest {
    private String subscriptionId = null;

    public static final String TAG = "cog";

    public UnsubscribeExConversationsRequest(String convId) {
        this.subscriptionId = convId;
    }

    @Override
    public final void fillBody(JSONObject parent) throws JSONException {
        this.body.put("subscriptionId", this.subscriptionId);
        parent.put("body", this.body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.aam.UnsubscribeExConversations";
    }
}
