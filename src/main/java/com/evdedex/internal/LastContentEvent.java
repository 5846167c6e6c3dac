/*
 * Parses the last content event of a conversation: its sequence (default -1), originator, server
 * timestamp, dialog and event ids, the required nested event and the optional originator metadata.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LastContentEvent {

    public int sequence;
    public String originatorId;
    public long serverTimestamp;
    public String dialogId;
    public String eventId;
    public Event event;
    public Originator originatorMetadata;

    public LastContentEvent(JSONObject json) throws JSONException {
        sequence = json.optInt("sequence", -1);
        String originatorId = json.optString("originatorId");

        // isNull is true for both a missing key and a JSON null, so originatorPId is then null and
        // the plain originatorId is kept. A non-empty PId takes its place.
        String originatorPId = json.isNull("originatorPId") ? null : json.optString("originatorPId");

        // In case we have originatorPId we want to use it
        originatorId = TextUtils.isEmpty(originatorPId) ? originatorId : originatorPId;

        this.originatorId = originatorId;

        serverTimestamp = json.optLong("serverTimestamp");
        dialogId = json.optString("dialogId");
        eventId = json.isNull("eventId") ? null : json.optString("eventId");
        event = new Event(json.getJSONObject("event"));
        originatorMetadata = Originator.fromJson(json.optJSONObject("originatorMetadata"));
    }
}
