/*
 * Subscribes to conversation updates for one id at the given URL and keeps the subscription id the
 * server returns. getData sends the brand, minimum sequence, sequence, filter ids, the id, a
 * maximum count and the states OPEN, CLOSE and LOCKED. The handler stores a non-empty subscription
 * id in the clock offset store, keyed by that id. A null or empty subscription id is only logged,
 * so nothing is stored.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeConversationsRequest extends ApiRequest<SubscribeExConversationsRequest.SubscribeExConversationsResponse, SubscribeConversationsRequest> {


    private String brandId;
    private ClockOffsetStore subscriptionStore;

    /**
     * Both start at -1. The constructor replaces only sequence, so minSequence is always sent as
     * -1.
     */
    private long minSequence = -1L;
    private long sequence = -1L;
    /**
     * filterIds holds a single empty string and maxCount stays 0; this class never changes either
     * one.
     */
    private String[] filterIds = { "" };
    private String conversationId;
    private int maxCount = 0;
    private String[] conversationStates = {
            DialogState.OPEN.name(), DialogState.CLOSE.name(), DialogState.LOCKED.name()
    };

    public static final String TAG = "ddn";

    public SubscribeConversationsRequest(ClockOffsetStore subscriptionStore, long sequence, String userId, String fullUrl, String brandId) {
        super(fullUrl);
        this.subscriptionStore = subscriptionStore;
        this.sequence = sequence;
        // The userId argument is kept as conversationId. It is both sent in the request and used
        // as the key for the stored subscription id.
        this.conversationId = userId;
        this.brandId = brandId;
    }

    @Override
    public final String getData() {
        return (new SubscribeExConversationsRequest(brandId, minSequence, sequence, filterIds, conversationId, maxCount, conversationStates)).toJson(requestId);
    }

    @Override
    public final String getRequestName() {
        return TAG;
    }

    @Override
    public final Response2<SubscribeExConversationsRequest.SubscribeExConversationsResponse, SubscribeConversationsRequest> getResponseHandler() {
        return new Response2<SubscribeExConversationsRequest.SubscribeExConversationsResponse, SubscribeConversationsRequest>() {

            @Override
            public final boolean handle(SubscribeExConversationsRequest.SubscribeExConversationsResponse response) {
                String subscriptionId = response.body.subscriptionId;
                if (TextUtils.isEmpty(subscriptionId)) {
                    Logger.warn(TAG, "No subscription Id! can't get updates!");
                } else {
                    subscriptionStore.setSubscriptionId(conversationId, subscriptionId);
                }
                return true;
            }

            @Override
            public final SubscribeExConversationsRequest.SubscribeExConversationsResponse parse(JSONObject jSON) throws JSONException {
                return new SubscribeExConversationsRequest.SubscribeExConversationsResponse(jSON);
            }

            @Override
            public final String getMessageType() {
                return ".ams.aam.SubscribeExConversations$Response";
            }
        };
    }
}
