/*
 * Builds a subscription request for conversation change notifications, filtered by consumer, agent
 * ids, brand, maximum ETTR, conversation states and a last-update time window, and parses the
 * response's subscription id. Sentinel inputs are sent as JSON null: -1 for either time bound, and
 * any maxEttr of zero or less. The response rejects a missing or empty subscription id with
 * JSONException.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeExConversationsRequest extends BodyRequest {
    public String consumerId = null;
    public String[] agentIds;
    public String brandId;
    public int maxEttr;
    public String[] convState;
    public long maxLastUpdatedTime;
    public long minLastUpdatedTime;
    private static final String TAG = "coe";

    public SubscribeExConversationsRequest(String consumerId, long maxLastUpdatedTime, long minLastUpdatedTime,
                                           String[] agentIds, String brandId,
                                           int maxEttr, String[] convState) {
        this.maxLastUpdatedTime = maxLastUpdatedTime;
        this.maxLastUpdatedTime = maxLastUpdatedTime;
        this.minLastUpdatedTime = minLastUpdatedTime;
        this.agentIds = agentIds;
        this.brandId = brandId;
        this.maxEttr = maxEttr;
        this.convState = convState;
        this.consumerId = consumerId;
    }

    @Override
    public final void fillBody(JSONObject parent) throws JSONException {
        this.body.put("maxLastUpdatedTime",
                this.maxLastUpdatedTime != -1 ? this.maxLastUpdatedTime : JSONObject.NULL);
        this.body.put("minLastUpdatedTime",
                this.minLastUpdatedTime != -1 ? this.minLastUpdatedTime : JSONObject.NULL);

        JSONArray agentIdsArray = new JSONArray();
        for (int i = 0; i < agentIds.length; ++i) {
            agentIdsArray.put(agentIds[i]);
        }
        this.body.put("agentIds", agentIdsArray);
        // org.json removes the key when put is given a null value, so a null consumerId or brandId
        // is left out of the body instead of being sent as null.
        this.body.put("consumerId", consumerId);
        this.body.put("brandId", this.brandId);
        this.body.put("maxETTR", this.maxEttr > 0 ? this.maxEttr : JSONObject.NULL);
        JSONArray convStateArray = new JSONArray();
        for (int i = 0; i < convState.length; ++i) {
            convStateArray.put(convState[i]);
        }
        this.body.put("convState", convStateArray);
        parent.put("body", this.body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.aam.SubscribeExConversations";
    }

    public static final class SubscribeExConversationsResponse extends BaseResponse {
        public SubscribeExConversationsBody body = new SubscribeExConversationsBody();

        public SubscribeExConversationsResponse(JSONObject json) throws JSONException {
            super(json);

            JSONObject body = json.getJSONObject("body");

            // getString throws when the key is missing, and the empty check below also rejects an
            // empty string.
            this.body.subscriptionId = body.getString("subscriptionId");
            if (TextUtils.isEmpty(this.body.subscriptionId)) {
                throw new JSONException("no subscription id");
            }
        }

        public static final class SubscribeExConversationsBody {
            public String subscriptionId;
        }
    }
}
