/*
 * Requests messages of one dialog, optionally capped in count and bounded by sequence numbers, and
 * parses the reply into LastContentEvent objects.
 */
package com.evdedex.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryMessagesRequest extends BodyRequest {
    public String dialogId;
    public int maxQuantity;
    public long olderThanSequence;
    public long newerThanSequence;

    public QueryMessagesRequest(String dialogId, int maxQuantity, long olderThanSequence, long newerThanSequence) {
        this.dialogId = dialogId;
        this.maxQuantity = maxQuantity;
        this.olderThanSequence = olderThanSequence;
        this.newerThanSequence = newerThanSequence;
    }

    @Override
    public final void fillBody(JSONObject jsonRequest) throws JSONException {
        body.put("dialogId", dialogId);
        // -1 marks maxQuantity and olderThanSequence as unset so they are left out, while
        // newerThanSequence is always sent; for example (d, -1, -1, 0) sends only dialogId and
        // newerThanSequence 0.
        if (maxQuantity != -1) body.put("maxQuantity", maxQuantity);
        if (olderThanSequence != -1) body.put("olderThanSequence", olderThanSequence);
        // newerThanSequence is sent even when it is -1.
        body.put("newerThanSequence", newerThanSequence);
        jsonRequest.put("body", body);
    }

    @Override
    public final String getRequestType() {
        return ".ams.ms.QueryMessages";
    }

    public final static class QueryMessagesResponse extends BaseResponse {
        public LastContentEvent[] messages;

        public QueryMessagesResponse(JSONObject object) throws JSONException {
            super(object);

            // The body must be a JSON array. Each element becomes one LastContentEvent, in order, and
            // an empty array gives no messages.
            final JSONArray body = object.getJSONArray("body");
            // getJSONArray throws when "body" is missing or not an array, so the reply must carry
            // an array even when empty.
            messages = new LastContentEvent[body.length()];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = new LastContentEvent(body.getJSONObject(i));
            }
        }
    }
}
