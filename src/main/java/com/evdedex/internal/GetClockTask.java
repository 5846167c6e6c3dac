/*
 * Requests the server clock for the brand over the brand's socket. The request is sent through the
 * shared SocketManager, and its response callback reports to the task listener, either as success
 * or as a GET_CLOCK error.
 */
package com.evdedex.internal;

public class GetClockTask extends ResponseTask {
    private static final String TAG = "czw";
    private final ConversationController controller;

    public GetClockTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        Logger.log(TAG, "Running get clock task...");
        // The URL comes from AccountRegistry.getSocketUrl, which returns null when the account,
        // its async messaging endpoint or its token is missing.
        ClockSyncRequest request =
                new ClockSyncRequest(controller.brandStore, controller.brandRegistry.getSocketUrl(brandId), brandId);
        request.setResponseCallback(new BaseRequest.ResponseCallback<GetClockRequest.GetClockResponse>() {
            @Override
            public final void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public final void onError() {
                // No failure detail reaches this callback, so the error carries only a fixed
                // message.
                listener.onError(ServiceRequest.GET_CLOCK, new Exception("get clock error"));
            }
        });
        SocketManager.getInstance().send(request);
    }
}
