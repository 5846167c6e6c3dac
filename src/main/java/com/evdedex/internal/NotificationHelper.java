/*
 * Removes the app's notification, which was posted under a fixed id, through the system
 * NotificationManager.
 */
package com.evdedex.internal;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    private static final String TAG = "rh";

    // cancel the app's notification
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification posted with this same id and no tag is removed.
        notificationManager.cancel(12349);
    }
}
