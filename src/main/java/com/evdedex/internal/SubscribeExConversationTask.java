/*
 * Subscribes to the consumer's conversations over the brand socket, asking for changes made during
 * the offline time. The request needs a consumer id, so without one the task fails with a
 * SUBSCRIBE error and sends nothing. The response callback maps success and failure straight onto
 * the task listener.
 */
package com.evdedex.internal;

import android.text.TextUtils;

public class SubscribeExConversationTask extends ResponseTask {
    private static final String TAG = "daf";
    protected final ConversationController controller;

    public SubscribeExConversationTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        Logger.log(TAG, "Running SubscribeExConversation task...");
        // Fetch the consumerId
        String consumerId = controller.tokenStore.getConsumerId(brandId);
        // We are unable to load the conversation data without the consumerId
        if (!TextUtils.isEmpty(consumerId)) {
            // The stored account is used without a null check, so this step expects a
            // BrandConnection to exist for the brand.
            long maxLastUpdatedTime =
                    controller.brandStore.getAccount(brandId).getLastUpdateTime();
            long minLastUpdatedTime =
                    controller.brandStore.getMinLastUpdatedTime(brandId);
            // Offline time is 0 when there is no last updated time yet
            long offlineTime = maxLastUpdatedTime != 0 ? maxLastUpdatedTime - minLastUpdatedTime : 0;
            SubscribeConversationsRequest
                    exConversationsRequest = new SubscribeConversationsRequest(
                    controller.brandStore, offlineTime, brandId,
                    controller.brandRegistry.getSocketUrl(brandId), consumerId);
            exConversationsRequest.setResponseCallback(new BaseRequest.ResponseCallback<SubscribeExConversationsRequest.SubscribeExConversationsResponse>() {
                @Override
                public final void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public final void onError() {
                    // The error uses the tag as its message, the same as the missing consumer id
                    // case below.
                    listener.onError(ServiceRequest.SUBSCRIBE, new Exception(TAG));
                }
            });

            SocketManager.getInstance().send(exConversationsRequest);
        } else {
            listener.onError(ServiceRequest.SUBSCRIBE, new Exception(TAG));
        }
    }
}
