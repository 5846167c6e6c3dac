package com.google.firebase.messaging;

import android.os.Bundle;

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
