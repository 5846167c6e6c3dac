/*
 * Shows one ongoing call notification with a hangup action and a tap-to-return intent, then
 * refreshes its text and elapsed time on timer ticks. The first showNotification builds the
 * notification, stores it in a static instance and registers that instance as a CoApp time tick
 * listener. onTimeTick then re-posts the notification with the formatted duration under the same
 * ID. hideNotification cancels it, unregisters the listener and clears the instance, so the next
 * show rebuilds everything. Both show and hide do nothing when the
 * coapp_show_notification_on_app_in_background boolean resource is false.
 */
package com.evdedex.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.LPCoApp;
import com.evdedex.coapp.callview.CallActivity;

/*
 * Ongoing in-call notification with a hangup action; its text is refreshed on every time tick.
 */
public class CallNotification implements ListenerTimer.TickListener {
    private static final String TAG = CoAppLog.tagFor(CallNotification.class);
    /**
     * A non-null value means the notification has already been built, so showNotification only
     * re-posts it.
     */
    private static CallNotification instance = null;
    /**
     * Every post, update and cancel uses this ID, so each new post replaces the previous
     * notification instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 356801;
    private NotificationCompat.NotificationBuilder notificationBuilder;

    private CallNotification(NotificationCompat.NotificationBuilder builder) {
        this.notificationBuilder = builder;
    }

    /**
     * Can be called repeatedly: only the first call after a hide builds the notification, and
     * every call posts it again.
     */
    public static void showNotification(Context context) {
        if (!context.getResources().getBoolean(CoAppResources.BoolResources.coapp_show_notification_on_app_in_background)) {
            // Ignore this notification
            CoAppLog.logInfo(TAG, "Notification not showing since it's disabled in prefs");
            return;
        }

        if (instance == null) {
            int ledColor = context.getResources().getInteger(CoAppResources.IntegerResources.coapp_notification_colorrgb_led);

            NotificationCompat.NotificationBuilder titledBuilder =
                    new NotificationCompat.NotificationBuilder(context)
                            .setContentTitle(context.getString(CoAppResources.StringResources.app_name))
                            .setSmallIcon(CoAppResources.DrawableResources.coapp_notification_incall_animated_fading);
            titledBuilder.showWhen = false;
            titledBuilder.priority = Notification.PRIORITY_DEFAULT;

            NotificationCompat.NotificationBuilder notificationBuilder =
                    titledBuilder.setTicker(context.getString(CoAppResources.StringResources.coapp_notification_incall_message));

            // LED: 1000 ms on, 500 ms off; lights are shown only if both durations are set
            Notification ledNotification = notificationBuilder.notification;
            ledNotification.ledARGB = ledColor;
            ledNotification.ledOnMS = 1000;
            ledNotification.ledOffMS = 500;
            int showLights = ledNotification.ledOnMS != 0 && ledNotification.ledOffMS != 0 ? Notification.FLAG_SHOW_LIGHTS : 0;
            // Because & binds tighter than |, all other flags are kept, the lights bit is cleared,
            // and it is set again when showLights is nonzero, which it is with these durations.
            ledNotification.flags = showLights | ledNotification.flags & ~Notification.FLAG_SHOW_LIGHTS;

            instance = new CallNotification(notificationBuilder
                    .setContentText(context.getString(CoAppResources.StringResources.coapp_notification_incall_message)));

            NotificationCompat.NotificationBuilder builder = instance.notificationBuilder;

            BackStackBuilder backStackBuilder = BackStackBuilder.create(context);
            Intent hangupIntent = new Intent(context, CallActivity.class);
            hangupIntent.setAction("coapp_action");
            hangupIntent.putExtra("coapp_action", "hangup");
            backStackBuilder.addIntent(hangupIntent);

            int icon = CoAppResources.DrawableResources.ic_stat_end_call;
            if (backStackBuilder.intents.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            Intent[] stackIntents = backStackBuilder.intents.toArray(new Intent[backStackBuilder.intents.size()]);
            // Only the root intent gets the task flags, so firing hangup starts CallActivity in a
            // fresh task that clears any old one and sits over the home screen.
            stackIntents[0] = new Intent(stackIntents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // The overload with a Bundle options argument exists from API 16 on; older releases
            // use the four-argument form. FLAG_UPDATE_CURRENT replaces the extras of an already
            // existing matching PendingIntent.
            PendingIntent intent = Build.VERSION.SDK_INT >= 16
                    ? PendingIntent.getActivities(backStackBuilder.context, 0, stackIntents, PendingIntent.FLAG_UPDATE_CURRENT, null)
                    : PendingIntent.getActivities(backStackBuilder.context, 0, stackIntents, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.NotificationAction action = new NotificationCompat.NotificationAction(icon, "Hangup", intent);
            builder.actions.add(action);

            // Tapping the notification brings the app back to the front
            Context appContext = LPCoApp.getInstance().getApplicationContext();
            // This is the app's launcher intent. It is null when the package has no launcher
            // activity, and then tapping the notification opens nothing.
            Intent appIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            
            if (appIntent != null) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                BackStackBuilder stackBuilder = BackStackBuilder.create(context);
                stackBuilder.addIntent(appIntent);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.contentIntent = resultPendingIntent;
            } else {
                CoAppLog.logNotice(TAG, "getResumeFromBackgroundIntent() yielded NULL. No content intent set for notification!");
            }

            // Add a Listener to the Ticker, to change the notification message state
            CoApp.getInstance().addTimeTickListener(instance);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = instance.notificationBuilder.build();
        note.flags |= Notification.FLAG_ONGOING_EVENT; // The notification can't be swiped away during the call

        notificationManager.notify(NOTIFICATION_ID, note);
    }

    public static void hideNotification(Context context) {
        if (!context.getResources().getBoolean(CoAppResources.BoolResources.coapp_show_notification_on_app_in_background)) {
            // Ignore this notification
            CoAppLog.logInfo(TAG, "Notification not removed since it's disabled in prefs");
            return;
        }

        // Hide notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        CoApp.getInstance().removeTimeTickListener(instance);
        instance = null;
    }

    @Override
    public void onTimeTick(int seconds) {
        if (notificationBuilder != null) {

            Context appContext = LPCoApp.getInstance().getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Update the message and the call duration
            notificationBuilder.setContentText(appContext.getString(CoAppResources.StringResources.coapp_notification_incall_message));
            notificationBuilder.setContentInfo(ViewHelper.formatDuration(seconds));

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
