package com.evdedex.internal;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging topic subscription (Firebase is not served): keeps the
 * subscribed topics of this process in memory.
 */
public class SubscriptionManager {

    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private final Set<String> topics = new LinkedHashSet<String>();

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribe(String topic) {
        topics.remove(topic);
    }
}
