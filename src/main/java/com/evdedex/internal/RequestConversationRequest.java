/*
 * Sends a conversation request with no fields of its own and reads the conversation id from the
 * reply's body.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestConversationRequest extends BodyRequest {
    @Override
    public void fillBody(JSONObject jsonRequest) throws JSONException {

    }

    @Override
    public String getRequestType() {
        return ".ams.cm.types.RequestConversation";
    }

    public final static class RequestConversationResponse extends BaseResponse<RequestConversationResponse.ConversationIdBody> {
        public ConversationIdBody body = new ConversationIdBody();

        public RequestConversationResponse(JSONObject object) throws JSONException {
            super(object);

            // getJSONObject and getString throw JSONException when body or conversationId is
            // missing, so such a reply fails construction.
            final JSONObject body1 = object.getJSONObject("body");
            body.conversationId = body1.getString("conversationId");
        }

        public final static class ConversationIdBody {
            public String conversationId;
        }
    }
}
