/*
 * Cancels the brand's conversation subscription over its socket, using the subscription id kept in
 * the brand store. If no id is stored, there is nothing to cancel and the task succeeds without a
 * request. Otherwise the response callback maps success or failure onto the listener, with
 * failures reported as UN_SUBSCRIBE.
 */
package com.evdedex.internal;

public class UnsubscribeExConversationTask extends ResponseTask {
    public static final String TAG = "dag";
    protected final ConversationController controller;

    public UnsubscribeExConversationTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        // retrieving the subscriptionId from the brandStore
        String subscriptionId = controller.brandStore.getSubscriptionId(brandId);

        // Only null counts as missing; an empty id is still sent in a request.
        if (subscriptionId == null) {
            new StringBuilder("Cannot find subscriptionId for brand ").append(brandId);
            Logger.log(TAG);
            listener.onSuccess();
        } else {
            Logger.log(TAG, "Running UnsubscribeExConversation task...");
            // Making the unsubscription request, using the fetched subscriptionId
            UnsubscribeRequest unsubscribeRequest = new UnsubscribeRequest(controller.brandRegistry.getSocketUrl(brandId), subscriptionId);
            unsubscribeRequest.setResponseCallback(new BaseRequest.ResponseCallback<ReqBodyRequest.ReqBodyResponse>() {
                @Override
                public final void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public final void onError() {
                    listener.onError(ServiceRequest.UN_SUBSCRIBE, new Exception(TAG));
                }
            });
            SocketManager.getInstance().send(unsubscribeRequest);
        }
    }
}
