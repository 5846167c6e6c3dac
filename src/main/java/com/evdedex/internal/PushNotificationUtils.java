/*
 * Cancels a notification by tag through the system NotificationManager, and does nothing when that
 * service is unavailable.
 */
package com.evdedex.internal;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Removes the push notifications shown for one brand (posted with the brand id as tag).
 */
public final class PushNotificationUtils {

    private PushNotificationUtils() {
    }

    public static void clear(Context context, String brandId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancel(tag, 0) removes only the notification posted with this tag and id 0; any
            // other id under the same tag stays.
            manager.cancel(brandId, 0);
        }
    }
}
