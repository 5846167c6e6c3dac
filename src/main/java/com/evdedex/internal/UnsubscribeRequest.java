/*
 * Sends an unsubscribe request for the id passed as userId to the given URL, and only logs the
 * outcome. The response is parsed as a ReqBody string response. The handler traces codes 200 and
 * 400, and warns on a null response or any other code. It returns true in every case, so no stored
 * state changes.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeRequest extends ApiRequest<ReqBodyRequest.ReqBodyResponse, UnsubscribeRequest> {

    private static final String TAG = "ddo";

    private String conversationId;

    public UnsubscribeRequest(String fullUrl, String userId) {
        super(fullUrl);
        this.conversationId = userId;
    }

    @Override
    public final String getData() {

        return (new UnsubscribeExConversationsRequest(conversationId)).toJson(requestId);
    }

    @Override
    public final String getRequestName() {
        return TAG;
    }

    @Override
    public final Response2<ReqBodyRequest.ReqBodyResponse, UnsubscribeRequest> getResponseHandler() {
        return new Response2<ReqBodyRequest.ReqBodyResponse, UnsubscribeRequest>() {
            @Override
            public final boolean handle(ReqBodyRequest.ReqBodyResponse response) {
                // A null response is logged instead of being read, because reading response.code
                // on it would throw.
                if(response == null){
                    Logger.warn(TAG, "Received response null for UnSubscribe request");
                } else {
                    switch (response.code) {
                        case 200:
                            Logger.trace(TAG);
                            break;
                        // 400 is traced the same way as 200, so only other codes reach the warning
                        // below.
                        case 400:
                            Logger.trace(TAG);
                            break;
                        default:
                            Logger.warn(TAG, "Received response code other than 200 (" + response.code + ").");
                    }
                }
                // Returning true for every outcome means a failed unsubscribe is logged but does
                // not change the result.
                return true;
            }
            @Override
            public final ReqBodyRequest.ReqBodyResponse parse(JSONObject jSON) throws JSONException {
                return new ReqBodyRequest.ReqBodyResponse(jSON);
            }

            @Override
            public final String getMessageType() {
                return ".ReqBody$StringResp";
            }
        };
    }
}
