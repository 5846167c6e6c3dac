/*
 * Parses a conversation notification. The conversation id is required, and a missing or empty one
 * throws JSONException, while the effective TTR and last update time default to -1. Conversation
 * details and the last content event are parsed only when their objects are present and otherwise
 * stay null. The per-agent unread counts object is flattened into the unreadCounts map, keyed by
 * agent id.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationNotification {
    private static final String TAG = "cod";
    public String convId;
    public long effectiveTtr;
    public ConversationDetails conversationDetails;
    public LastContentEvent lastContentEvent;
    public HashMap<String, Integer> unreadCounts = new HashMap<>();
    public long lastUpdateTime;

    public ConversationNotification(JSONObject bodyObject) throws JSONException {
        this.convId = bodyObject.optString("convId");
        if (TextUtils.isEmpty(this.convId)) {
            throw new JSONException("no conversation id");
        }
        this.effectiveTtr = bodyObject.optLong("effectiveTTR", -1);
        this.conversationDetails = null;
        JSONObject newDetails = bodyObject.optJSONObject("conversationDetails");
        if (newDetails != null) {
            this.conversationDetails = new ConversationDetails(newDetails);
        }
        this.lastContentEvent = null;
        JSONObject lastContentEvent = bodyObject.optJSONObject("lastContentEventNotification");
        if (lastContentEvent != null) {
            this.lastContentEvent = new LastContentEvent(lastContentEvent);
        }
        JSONObject unreadCounts = bodyObject.optJSONObject("numberOfunreadMessages");
        if (unreadCounts != null) {
            // names() returns null for an object with no keys; that case is logged and leaves the
            // map empty.
            JSONArray unreadAgents = unreadCounts.names();
            if (unreadAgents == null) {
                Logger.warn(TAG, "exConversationNotification - 'numberOfunreadMessages' is empty!");
            } else {
                for (int i = 0; i < unreadAgents.length(); i++) {
                    String agentId = unreadAgents.getString(i);
                    // optInt yields 0 for a value that cannot be read as a number.
                    this.unreadCounts.put(agentId, unreadCounts.optInt(agentId));
                }
            }
        }
        this.lastUpdateTime = bodyObject.optLong("lastUpdateTime", -1);
    }
}
