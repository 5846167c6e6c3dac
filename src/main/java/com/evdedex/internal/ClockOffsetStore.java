/*
 * Per-brand registry built around a ConversationController: addBrand creates a BrandConnection
 * once per brand id, the getters look it up, and the receiver set up by initialize forwards
 * connect and disconnect events to every connection. Clock offsets and subscription ids live in
 * separate maps keyed by brand id, and subscription ids also map back to brands for the
 * update-time calls.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one BrandConnection per brand and what belongs to it: the clock offset to the server and
 * the id of the conversations subscription. Network changes reported by NetworkMonitor are passed
 * on to every brand connection.
 */
public class ClockOffsetStore {
    private static final String TAG = "ClockOffsetStore";

    private final ConversationController controller;
    /**
     * The three maps are read and written only under this object's lock, through the synchronized
     * methods below.
     */
    private final Map<String, BrandConnection> connections = new HashMap<>();
    private final Map<String, Long> clockOffsets = new HashMap<>();
    private final Map<String, String> subscriptionIds = new HashMap<>();
    /**
     * Null until initialize runs; it also marks that the receiver exists.
     */
    private ReceiverRegistration networkReceiver;

    public ClockOffsetStore(ConversationController controller) {
        this.controller = controller;
    }

    public final void initialize() {
        if (networkReceiver != null) {
            // Repeat calls return here, so only one receiver is ever registered.
            return;
        }
        networkReceiver = new ReceiverRegistration.Builder()
                .addAction("CONNECTION_CONNECTED")
                .addAction("CONNECTION_DISCONNECTED")
                .build(new ReceiverRegistration.ReceiverListener() {
                    @Override
                    public void onReceive2(Context context, Intent intent) {
                        // Any action but connected counts as lost; only these two actions are
                        // registered.
                        boolean connected = "CONNECTION_CONNECTED".equals(intent.getAction());
                        Logger.debug(TAG, "network " + (connected ? "available" : "lost"));
                        // Iterates a snapshot, so no lock is held while connections react, and
                        // brands added meanwhile miss this event.
                        for (BrandConnection connection : allConnections()) {
                            if (connected) {
                                connection.onNetworkAvailable();
                            } else {
                                connection.onNetworkLost();
                            }
                        }
                    }
                });
    }

    private synchronized BrandConnection[] allConnections() {
        return connections.values().toArray(new BrandConnection[0]);
    }

    public final synchronized void addBrand(String brandId) {
        // A repeated id keeps the existing connection and its state.
        if (!connections.containsKey(brandId)) {
            Logger.debug(TAG, "Adding brand " + brandId);
            connections.put(brandId, new BrandConnection(controller, brandId));
        }
    }

    public final void connectBrand(String brandId) {
        // addBrand runs first so the lookup below can't be null; a second call runs
        // startConnecting again on the same connection.
        addBrand(brandId);
        getBrandConnection(brandId).startConnecting();
    }

    public final synchronized BrandConnection getBrandConnection(String brandId) {
        return connections.get(brandId);
    }

    /**
     * Aliases of getBrandConnection; null for a brand never added.
     */
    public final BrandConnection getBrand(String brandId) {
        return getBrandConnection(brandId);
    }

    public final BrandConnection getConnection(String brandId) {
        return getBrandConnection(brandId);
    }

    public final BrandConnection getAccount(String brandId) {
        return getBrandConnection(brandId);
    }

    public final boolean isBrandActive(String brandId) {
        return getBrandConnection(brandId) != null;
    }

    /**
     * Same test as isBrandActive: true once addBrand ran, whatever the connection state.
     */
    public final boolean isBrandLoaded(String brandId) {
        return getBrandConnection(brandId) != null;
    }

    public final boolean isBrandConnected(String brandId) {
        BrandConnection connection = getBrandConnection(brandId);
        // Checks only the open socket; isConnected and isSocketReady read other connection flags.
        return connection != null && connection.isSocketOpen();
    }

    /**
     * True once the brand's data is up to date after connecting.
     */
    public final boolean isConnected(String brandId) {
        BrandConnection connection = getBrandConnection(brandId);
        return connection != null && connection.isUpdated;
    }

    public final boolean isSocketReady(String brandId) {
        BrandConnection connection = getBrandConnection(brandId);
        return connection != null && connection.isSocketReady;
    }

    /**
     * The app went to background: the brand's connection is kept for backgroundTimeout ms more.
     */
    public final void setTime(String brandId, long backgroundTimeout) {
        BrandConnection connection = getBrandConnection(brandId);
        // An unknown brand makes this a no-op.
        if (connection != null) {
            connection.onMoveToBackground(backgroundTimeout);
        }
    }

    /**
     * Device time minus server time, in ms.
     */
    public final synchronized void setClockOffset(String brandId, long offset) {
        clockOffsets.put(brandId, offset);
    }

    public final synchronized long getClockOffset(String brandId) {
        Long offset = clockOffsets.get(brandId);
        // 0 when no offset was stored; for example device 10 001 500 ms against server 10 000 000
        // ms stores 1500.
        return offset == null ? 0L : offset;
    }

    public final long getClockDiff(String brandId) {
        return getClockOffset(brandId);
    }

    /**
     * Returns the stored offset, not a time, like getClockDiff.
     */
    public final long getTimestamp(String brandId) {
        return getClockOffset(brandId);
    }

    public final synchronized void setSubscriptionId(String brandId, String subscriptionId) {
        subscriptionIds.put(brandId, subscriptionId);
    }

    public final synchronized String getSubscriptionId(String brandId) {
        return subscriptionIds.get(brandId);
    }

    public final synchronized String getBrandId(String subscriptionId) {
        // Linear search by value; if two brands share a subscription id the first in HashMap order
        // wins, and a null id never matches.
        for (Map.Entry<String, String> entry : subscriptionIds.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(subscriptionId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * True while no update time was stored for the brand of this subscription.
     */
    public final boolean isFirstNotification(String subscriptionId) {
        // An unknown subscription gives a null brand id, HashMap.get(null) then finds no
        // connection, and the result is true.
        BrandConnection connection = getBrandConnection(getBrandId(subscriptionId));
        return connection == null || connection.isFirstUpdate();
    }

    public final void setLastUpdateTime(String subscriptionId, long time) {
        BrandConnection connection = getBrandConnection(getBrandId(subscriptionId));
        // Updates for unknown subscriptions are dropped.
        if (connection != null) {
            connection.setLastUpdateTime(time);
        }
    }

    public final long getMinLastUpdatedTime(String brandId) {
        BrandConnection connection = getBrandConnection(brandId);
        // 0 when the brand has no connection.
        return connection == null ? 0L : connection.getLastUpdateTime();
    }
}
