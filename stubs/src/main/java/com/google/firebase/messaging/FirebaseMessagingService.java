package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for the Firebase Cloud Messaging service base (Firebase is not served). The push
 * service starts the app's declared service with an intent: action {@link #ACTION_MESSAGE} carries
 * a message (its extras are the message data, the notification part under
 * "gcm.notification.title"/"gcm.notification.body"), action {@link #ACTION_TOKEN} a new
 * registration token (extra "token"), which the instance id then holds. Subclasses get them
 * through the two callbacks.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_TOKEN = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run here on the service's main thread, while Firebase delivers
        // onMessageReceived and onNewToken on a background thread.
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        } else if (intent != null && ACTION_TOKEN.equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra("token"));
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
