/*
 * Keeps one process-wide instance whose two maps, both keyed by brand id, hold the unread message
 * texts and the unread counts; cancelling the notification goes straight to NotificationHelper.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unread messages and counts per brand that the push notifications show; cleared when the
 * conversation of a brand is shown.
 */
public final class UnreadBroadcaster {

    public static final String TAG = "UnreadBroadcaster";
    /**
     * The private constructor makes this the only instance.
     */
    public static final UnreadBroadcaster instance = new UnreadBroadcaster();

    public final HashMap<String, ArrayList<String>> messagesByBrand = new HashMap<>();
    public final HashMap<String, Integer> countsByBrand = new HashMap<>();

    private UnreadBroadcaster() {
    }

    public static void cancelNotification(Context context) {
        NotificationHelper.cancelNotification(context);
    }
}
