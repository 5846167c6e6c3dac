package com.prilevan.visareward.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.BackStackBuilder;

import java.util.Map;

import com.prilevan.visareward.R;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public final void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
        // A co-app push (its "payload" names a channel) starts the co-app session instead of a
        // notification; the back stack leads into the app when it is in the background.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        if (LPCoApp.handlePush(this, data, BackStackBuilder.create(this).addNextIntent(getPackageManager().getLaunchIntentForPackage(getPackageName())))) {
            return;
        }
        // A data-only push has no notification part to show.
        if (message.getNotification() == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Raw resource prilevan_sound in this package. It is used by both the builder and the Oreo
        // channel.
        Uri default_sound = Uri.parse("android.resource://com.prilevan.visareward/raw/prilevan_sound");

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channel_id")
                .setContentTitle(message.getNotification().getTitle())// title
                .setContentText(message.getNotification().getBody());

        notification.setPriority(NotificationCompat.PRIORITY_HIGH);

        final NotificationCompat.Builder bigStyle = notification.setStyle(new NotificationCompat.BigTextStyle()).setSmallIcon(R.mipmap.ic_launcher).setSound(default_sound);

        // Set alert to vibrate and use the notification light
        bigStyle.setVibrate(new long[] {500, 500, 500, 500, 500});
        // defaults is assigned, not or-ed, so DEFAULT_SOUND stays out and the custom sound set
        // above is not overridden.
        bigStyle.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // show the notification light: DEFAULT_LIGHTS above also sets FLAG_SHOW_LIGHTS



        final NotificationCompat.Builder notificationBuilder = bigStyle.setAutoCancel(true);

        // Since Android Oreo notification channels are required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Must match the "channel_id" given to the builder above.
            NotificationChannel mChannel = new NotificationChannel("channel_id", "channel name", importance);
            mChannel.setDescription("channel description");
            AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            mChannel.setSound(default_sound,att);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
        message.getNotification();
    }

}
