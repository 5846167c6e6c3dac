/*
 * Builds a conversation snapshot from JSON, filling each field from an optional key with a
 * default: -1 for timestamps and manualETTR, empty strings for ids, CLOSE state and CONSUMER close
 * reason. Nested ttr, delay and participants objects become typed objects only when present,
 * otherwise null. Participants from "participantsPId" replace those from "participants", borrowing
 * any role list the PId form leaves empty. Each entry of "dialogs" becomes a CobrowseDialog or a
 * plain Dialog2 according to its channelType.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationDetails {
    public long startTs;
    public long endTs;
    public long metaDataLastUpdateTs;
    public boolean firstConversation;
    public CsatInfo ownerInfo;
    public TimeToRespond ttr;
    public Delay delay;
    public int manualEttr;
    public String convId;
    public String skillId;
    public String brandId;
    public DialogState state;
    public CloseReason closeReason;
    public String topic;
    public String note;
    public Dialog2[] dialogs;
    public Participants participants;

    public ConversationDetails(JSONObject jsonObject) throws JSONException {
        this.startTs = jsonObject.optLong("startTs", -1);
        this.endTs = jsonObject.optLong("endTs", -1);
        this.metaDataLastUpdateTs = jsonObject.optLong("metaDataLastUpdateTs", -1);
        this.firstConversation = jsonObject.optBoolean("firstConversation", false);
        // CsatInfo is built from the whole conversation object, not from a nested key.
        this.ownerInfo = new CsatInfo(jsonObject);

        this.ttr = null;
        JSONObject json = jsonObject.optJSONObject("ttr");
        if (json != null) {
            this.ttr = new TimeToRespond(json);
        }

        this.delay = null;
        json = jsonObject.optJSONObject("delay");
        if (json != null) {
            this.delay = new Delay(json);
        }
        this.manualEttr = jsonObject.optInt("manualETTR", -1);
        this.convId = jsonObject.optString("convId");
        this.skillId = jsonObject.optString("skillId");
        this.brandId = jsonObject.optString("brandId");
        this.state = DialogState.CLOSE;
        String state = jsonObject.optString("state");
        if (!TextUtils.isEmpty(state)) {
            // valueOf throws IllegalArgumentException, not JSONException, for a state name that
            // DialogState does not declare.
            this.state = DialogState.valueOf(state);
        }
        this.closeReason = CloseReason.CONSUMER;
        String closeReason = jsonObject.optString("closeReason");
        // A JSON null can come back from optString as the text "null", so that string is rejected
        // along with the empty string; both keep CONSUMER.
        if (closeReason != null && !TextUtils.isEmpty(closeReason) && !closeReason.equals("null")) {
            this.closeReason = CloseReason.valueOf(closeReason);
        }
        this.topic = jsonObject.optString("topic");
        this.note = jsonObject.optString("note");
        this.participants = null;
        JSONObject participants = jsonObject.optJSONObject("participants");
        if (participants != null) {
            this.participants = new Participants(participants);
        }
        // If we have participantsPId we want to use it
        participants = jsonObject.optJSONObject("participantsPId");
        if (participants != null) {
            Participants participantsPId = new Participants(participants);
            if (this.participants != null) {
                // Example: if participantsPId lists consumers ["c1"] and no agents, while
                // participants lists assignedAgents ["a1"], the result keeps consumers ["c1"] and
                // takes assignedAgents ["a1"] from the plain list.
                if (participantsPId.consumers.length == 0) {
                    participantsPId.consumers = this.participants.consumers;
                }
                if (participantsPId.assignedAgents.length == 0) {
                    participantsPId.assignedAgents = this.participants.assignedAgents;
                }
                if (participantsPId.managers.length == 0) {
                    participantsPId.managers = this.participants.managers;
                }
                if (participantsPId.readers.length == 0) {
                    participantsPId.readers = this.participants.readers;
                }
                if (participantsPId.controllers.length == 0) {
                    participantsPId.controllers = this.participants.controllers;
                }
                // The combined arrays were built in the Participants constructor from the old role
                // lists, so they must be rebuilt after borrowing.
                participantsPId.buildCombined();
            }
            this.participants = participantsPId;
        }
        // A missing "dialogs" key yields an empty array rather than null.
        JSONArray dialogs = jsonObject.optJSONArray("dialogs");
        if (dialogs == null) {
            dialogs = new JSONArray();
        }
        this.dialogs = new Dialog2[dialogs.length()];
        for (int i = 0; i < dialogs.length(); ++i) {
            JSONObject item = dialogs.getJSONObject(i);

            // use COBROWSE specific class
            if ("COBROWSE".equals(item.optString("channelType"))) {
                this.dialogs[i] = new CobrowseDialog(item);
            } else {
                this.dialogs[i] = new Dialog2(item);
            }
        }
    }
}
