/*
 * Overrides only createPublishRequest. The base request carries serverMessage, and when that text
 * parses as a JSON object holding message_with_url.original_message, that string replaces it. For
 * example, {"message_with_url":{"original_message":"see this"}} is published as "see this". Only
 * the resend constructor is offered.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resends a stored URL message. Its stored text is the link-preview JSON built by UrlMessageTask
 * ({"message_with_url":{..., "original_message": text}}); the original text is what is published
 * again. A text that is not such JSON is published as it is.
 */
public class SendUrlTask extends SendMessageTask {
    private static final String TAG = "SendUrlTask";

    public SendUrlTask(ConversationController controller, String eventId, String targetId, String brandId, MaskedMessage message) {
        super(controller, eventId, targetId, brandId, message);
    }

    @Override
    protected PublishEventRequest2 createPublishRequest(ConversationController controller, String eventId, String targetId, String brandId, String conversationId) {
        PublishEventRequest2 request = super.createPublishRequest(controller, eventId, targetId, brandId, conversationId);
        try {
            // A text such as "hi" is not a JSON object, so it throws JSONException and keeps the
            // base text. A JSON object without message_with_url or original_message also keeps it.
            JSONObject stored = new JSONObject(message.serverMessage);
            JSONObject msgWithUrl = stored.optJSONObject("message_with_url");
            if (msgWithUrl != null && msgWithUrl.has("original_message")) {
                request.setMessage(msgWithUrl.getString("original_message"));
            }
        } catch (JSONException e) {
            Logger.d(TAG, "resending plain text");
        }
        return request;
    }
}
