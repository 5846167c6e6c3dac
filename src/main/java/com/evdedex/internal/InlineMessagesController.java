/*
 * Listens for two conversation broadcasts through one ReceiverRegistration and routes them to two
 * displays. TTR updates go to the TtrSnackBar. Off-hours updates go to an indefinite snackbar,
 * shown or hidden depending on the delay extra. NoticeListener reads brandId on every broadcast;
 * it is set from the provider at construction and replaced on each startListening. stopListening
 * unregisters but keeps the registration, so a later startListening re-registers the same actions.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

/**
 * Shows the notices that appear inside the conversation screen: the time-to-respond notice
 * (messagesView) and the off-hours notice (overlayView), both anchored at the screen's root view.
 * They follow the TTR and off-hours broadcasts of the shown brand while listening.
 */
public final class InlineMessagesController {

    private static final String TAG = "InlineMessagesController";

    private final FragmentActivity activity;
    public final OffHoursDisplay messagesView;
    public final OffHoursDisplay overlayView;
    private ReceiverRegistration registration;
    private String brandId;

    public InlineMessagesController(FragmentActivity activity, Resources resources, View rootView, BrandIdProvider brandIdProvider, HashMap<String, Boolean> featuresConfiguration) {
        this.activity = activity;
        this.messagesView = new TtrSnackBar(resources, rootView, featuresConfiguration);
        this.overlayView = new OffHoursNotice(rootView);
        this.brandId = brandIdProvider.getBrandId();
    }

    public void startListening(String brandId) {
        this.brandId = brandId;
        // The first call builds and registers the receiver; later calls reuse it, so the listener
        // and its actions are set up once per controller.
        if (registration == null) {
            registration = new ReceiverRegistration.Builder()
                    .addAction("BROADCAST_UPDATE_CONVERSATION_TTR")
                    .addAction("BROADCAST_UPDATE_CONVERSATION_OFF_HOURS")
                    .build(new NoticeListener());
        } else {
            registration.registerActions();
        }
    }

    public void stopListening() {
        if (registration != null) {
            registration.unregister();
        }
    }

    final class NoticeListener implements ReceiverRegistration.ReceiverListener {
        @Override
        public void onReceive2(Context context, Intent intent) {
            // Notices of other brands are ignored.
            if (brandId == null || !brandId.equals(intent.getStringExtra("KEY_CONVERSATION_TARGET_ID"))) {
                return;
            }
            Logger.debug(TAG);
            if ("BROADCAST_UPDATE_CONVERSATION_TTR".equals(intent.getAction())) {
                messagesView.show(activity, intent);
            } else if (intent.getLongExtra("DELAY_TILL_WHEN", -1L) > 0) {
                overlayView.show(activity, intent);
            } else {
                overlayView.hide();
            }
        }
    }

    /**
     * Off-hours notice: a snackbar that stays until off hours end.
     */
    static final class OffHoursNotice implements OffHoursDisplay {
        private final View anchorView;
        private Snackbar snackbar;

        OffHoursNotice(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public void show(Context context, Intent intent) {
            // A notice still on screen is kept rather than stacked; a new one is made only when
            // none is shown. The context and intent are not read.
            if (snackbar == null || !snackbar.isShown()) {
                snackbar = Snackbar.make(anchorView, R.string.lp_off_hours_message, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }

        @Override
        public void hide() {
            // Hiding when nothing is on screen does nothing.
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        }
    }
}
