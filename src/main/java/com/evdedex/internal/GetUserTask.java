/*
 * Makes sure a consumer id is known for the brand before the task reports success. If the token
 * store already holds one, the task succeeds at once. Otherwise it sends a consumer profile
 * request. After a successful response, it waits until the id is available, either from a
 * broadcast for this brand or from the store. A failed request reports a GET_USER error.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class GetUserTask extends ResponseTask {
    static final String TAG = "czx";
    private final ConversationController controller;

    public GetUserTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        // An empty or null id falls through to the profile request; any non-empty id skips it.
        String consumerId = controller.tokenStore.getConsumerId(brandId);
        if (!TextUtils.isEmpty(consumerId)) {
            listener.onSuccess();
        } else {
            Logger.log(TAG, "Running get user task...");
            UserProfileRequest request = new UserProfileRequest(controller, brandId, ParticipantRole.CONSUMER);
            request.setResponseCallback(new BaseRequest.ResponseCallback<GetUserProfileRequest.GetUserProfileResponse>() {
                // Per-request state shared by the response and broadcast paths; done guards
                // finish() so the work runs once.
                private ReceiverRegistration receiver;
                private boolean done;

                // Synchronized, because the broadcast receiver and the post-registration check
                // below can both call this. The done flag makes sure only the first call
                // unregisters the receiver and notifies the listener.
                private synchronized void finish() {
                    if (!done) {
                        done = true;
                        receiver.unregister();
                        listener.onSuccess();
                    }
                }

                @Override
                public final void onSuccess() {
                    // register the receiver only after a successful response
                    receiver = new ReceiverRegistration.Builder()
                            .addAction("BROADCAST_CONSUMER_ID_ACTION")
                            .build(new ReceiverRegistration.ReceiverListener() {
                                @Override
                                public final void onReceive2(Context context, Intent intent) {
                                    // broadcast is for our brand?
                                    if (brandId.equals(intent.getStringExtra("BRAND_ID_EXTRA"))) {
                                        // Broadcasts for other brands are ignored and leave the
                                        // receiver registered.
                                        finish();
                                    }
                                }
                            });
                    // The stored profile may have broadcast its consumer id before the receiver
                    // was registered.
                    if (!TextUtils.isEmpty(controller.tokenStore.getConsumerId(brandId))) {
                        // If both this check and a later broadcast fire, finish() still reports
                        // success only once.
                        finish();
                    }
                }

                @Override
                public final void onError() {
                    listener.onError(ServiceRequest.GET_USER, new Exception(TAG));
                }
            });
            SocketManager.getInstance().send(request);
        }
    }
}
