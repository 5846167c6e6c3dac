/*
 * Collects notification settings in a small builder and turns them into a platform Notification on
 * build. Icon, ticker, LED values and flags are kept in a template Notification, while texts,
 * priority, actions and the content intent are kept in fields. build copies all of them into a
 * Notification.Builder. On API 26 and later, build first makes sure the channel exists and then
 * builds against it.
 */
package com.evdedex.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification builder for the co-app notifications. On API 26 and later the notifications go to
 * their own channel.
 */
public class NotificationCompat {

    /**
     * Channel id that every build on API 26 and later posts to.
     */
    static final String CHANNEL_ID = "coapp_call";

    public static class NotificationAction {
        final int icon;
        final CharSequence title;
        final PendingIntent intent;

        public NotificationAction(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }
    }

    public static class NotificationBuilder {
        private final Context context;
        private CharSequence contentTitle;
        private CharSequence contentText;
        private CharSequence contentInfo;

        /**
         * Callers set the public fields directly rather than through setters; the fields are read
         * only when build runs.
         */
        public boolean showWhen = true;
        public int priority = Notification.PRIORITY_DEFAULT;
        /**
         * Carries icon, ticker, LED settings and flags into every build.
         */
        public final Notification notification = new Notification();
        public final List<NotificationAction> actions = new ArrayList<>();
        public PendingIntent contentIntent;

        public NotificationBuilder(Context context) {
            this.context = context;
            // The timestamp is taken when the builder is made, not when build is called.
            notification.when = System.currentTimeMillis();
        }

        public NotificationBuilder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        public NotificationBuilder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        public NotificationBuilder setContentInfo(CharSequence info) {
            contentInfo = info;
            return this;
        }

        public NotificationBuilder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        public NotificationBuilder setTicker(CharSequence ticker) {
            notification.tickerText = ticker;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only when missing, so repeat builds reuse it, and it is
                // named after the app label. A null manager skips creation, but the builder still
                // targets the channel id.
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // Every stored value is applied on each build, so unset fields pass their defaults,
            // such as null texts or zero LED values.
            builder.setWhen(notification.when)
                    .setShowWhen(showWhen)
                    .setPriority(priority)
                    .setSmallIcon(notification.icon)
                    .setTicker(notification.tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSubText(contentInfo)
                    .setContentIntent(contentIntent)
                    .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS);
            for (NotificationAction action : actions) {
                builder.addAction(action.icon, action.title, action.intent);
            }
            Notification result = builder.build();
            // Flags set on the template are OR-ed in after building, which keeps the flags the
            // builder set itself.
            result.flags |= notification.flags;
            return result;
        }
    }
}
