package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

/**
 * TtrSnackBar defines a strategy for the way the 'TTR' display should appear.
 * TtrSnackBar is an implementation of {@link OffHoursDisplay} which defines a strategy of displaying the TTR time using a {@link Snackbar}.
 *
 * The strategy uses
 *      1. (R.string)  custom_font_name_non_conversation_feed
 *      2. (R.bool)    show_timestamp_in_ttr_notification
 *      3. (R.plurals) lp_ttr_message_days
 *      4. (R.plurals) lp_ttr_message_hours
 *      5. (R.plurals) lp_ttr_message_minutes
 *      6. (R.string)  lp_ttr_message_no_timestamp
 *      7. (R.string)  lp_ttr_message_with_timestamp
 *      8. (R.integer) ttr_duration
 *      9. (R.integer) snachbar_duration_for_accessibility
 *
 * usage:
 *          OffHoursDisplay display = new TtrSnackBar(resources, anchorView, settings);
 *          display.show(context, intent);
 */
public final class TtrSnackBar implements OffHoursDisplay {

    private Snackbar snackbar;
    private View anchorView;
    private String messageFormat;
    private MessageType messageType;

    public TtrSnackBar(Resources resources, View anchorView, HashMap<String, Boolean> settings) {
        this.anchorView = anchorView;
        boolean isShowTimestampInSnackbar;
        // A non-empty map replaces the resource value entirely; a missing
        // "show_timestamp_in_ttr_notification" counts as false.
        if (settings != null && (settings).size() > 0) {
            isShowTimestampInSnackbar = Boolean.TRUE.equals((settings).get("show_timestamp_in_ttr_notification"));
        } else {
            isShowTimestampInSnackbar = resources.getBoolean(R.bool.show_timestamp_in_ttr_notification);
        }

        // The format is picked once here; show() never re-reads the setting, so a change needs a
        // new instance.
        if (isShowTimestampInSnackbar) {
            messageType = MessageType.TIMESTAMP;
            messageFormat = resources.getString(R.string.lp_ttr_message_with_timestamp);
        }
        else {
            messageType = MessageType.NO_TIMESTAMP;
            messageFormat = resources.getString(R.string.lp_ttr_message_no_timestamp);
        }

    }

    @Override
    public void show(Context context, Intent intentTimeRemaining) {
        String ttrMessage = null;

        // In this mode the intent is never read, so its extras may be absent.
        if (messageType == MessageType.NO_TIMESTAMP) {
            ttrMessage = messageFormat;
        }

        else {

            // In timestamp mode a missing extra leaves ttrMessage null, so nothing is shown.
            final TimeRemaining timeRemaining = intentTimeRemaining.getParcelableExtra("KEY_CONVERSATION_TTR_TIME");

            if (timeRemaining != null) {
                boolean isTimeExist = false;
                StringBuilder timeMessage = new StringBuilder();

                // Units are appended days, hours, minutes with no separator, and zero or negative
                // units are skipped; 2 days, 0 hours, 5 minutes gives the days text followed
                // directly by the minutes text.
                if (timeRemaining.days > 0) {
                    timeMessage.append(context.getResources().getQuantityString(R.plurals.lp_ttr_message_days, timeRemaining.days, timeRemaining.days));
                    isTimeExist = true;
                }
                if (timeRemaining.hours > 0) {
                    timeMessage.append(context.getResources().getQuantityString(R.plurals.lp_ttr_message_hours, timeRemaining.hours, timeRemaining.hours));
                    isTimeExist = true;
                }
                if (timeRemaining.minutes > 0) {
                    timeMessage.append(context.getResources().getQuantityString(R.plurals.lp_ttr_message_minutes, timeRemaining.minutes, timeRemaining.minutes));
                    isTimeExist = true;
                }

                // if we have any time to show yet.
                if (isTimeExist) {
                    // The joined unit text is the only format argument; when every unit is zero no
                    // message is built.
                    ttrMessage = String.format(messageFormat, timeMessage);
                }
            }
        }

        // With no message, no snackbar is created and any earlier snackbar is left as it was.
        if (!TextUtils.isEmpty(ttrMessage)) {

            int duration = context.getResources().getInteger(R.integer.ttr_duration);

            // The accessibility duration replaces the default rather than adding to it.
            if (AccessibilityUtils.isAccessibilityTouchEnabled(context)) {
                duration = context.getResources().getInteger(R.integer.snachbar_duration_for_accessibility);
            }

            // the message is built but only the tag is passed to the logger
            "show TTR with message ".concat(String.valueOf(ttrMessage));
            Logger.d("TTRSnackBar");
            // Each call replaces the field, so hide() only reaches the most recent snackbar.
            snackbar = Snackbar.make(anchorView, ttrMessage, duration);
            applyCustomFont(context, snackbar);
            if (!snackbar.isShown())
                snackbar.show();

        }
    }

    /**
     * apply custom font from resources string to the snackbar's text view.
     * A name containing '.' is loaded from the assets, otherwise it is used as a font family name.
     */
    private void applyCustomFont(Context context, Snackbar snackbar) {
        String customFontForApp = context.getResources().getString(R.string.custom_font_name_non_conversation_feed);
        if (!TextUtils.isEmpty(customFontForApp)) {
            int snackbarId = com.google.android.material.R.id.snackbar_text;
            TextView snackBarTextView = ((TextView) snackbar.getView().findViewById(snackbarId));
            try {
                Typeface typeface;
                if (customFontForApp.toLowerCase().contains(".")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), customFontForApp);
                } else {
                    typeface = Typeface.create(customFontForApp, Typeface.NORMAL);
                }

                snackBarTextView.setTypeface(typeface);
            } catch (Exception ignored) {
                Logger.w("TTRSnackBar", "applyCustomFont: Error setting custom font: " + customFontForApp);
            }
        }
    }

    @Override
    public void hide() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    enum MessageType {
        TIMESTAMP, NO_TIMESTAMP;
    }

}
