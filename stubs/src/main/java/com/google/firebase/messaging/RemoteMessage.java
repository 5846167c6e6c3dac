package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Cloud Messaging message (Firebase is not served): the message data
 * as a Bundle, with the notification part read from its "gcm.notification.title" and
 * "gcm.notification.body" entries.
 */
public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /**
     * The data entries of the message (those that are not part of the notification).
     */
    public Map<String, String> getData() {
        Map<String, String> entries = new HashMap<String, String>();
        for (String key : data.keySet()) {
            // Only keys starting with gcm. are dropped here, while Firebase's getData also leaves
            // out google. keys and reserved ones such as from and collapse_key.
            if (!key.startsWith("gcm.")) {
                entries.put(key, data.getString(key));
            }
        }
        return entries;
    }

    /**
     * The notification part, or null for a data-only message.
     */
    public Notification getNotification() {
        if (!data.containsKey("gcm.notification.title") && !data.containsKey("gcm.notification.body")) {
            return null;
        }
        return new Notification(data.getString("gcm.notification.title"), data.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
