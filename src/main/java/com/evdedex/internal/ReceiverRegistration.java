/*
 * Registers one receiver for a list of action strings with the app-local LocalBroadcastManager and
 * forwards each matching intent to a listener. Builder collects the actions, and build creates the
 * registration, which registers at once. When the one-shot flag is set, the receiver unregisters
 * itself after its first delivery.
 */
package com.evdedex.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is internal.
 * Handles action receivers registration and events.
 */
public class ReceiverRegistration {

    private final static String TAG = ReceiverRegistration.class.getSimpleName();

    private List<String> actions;
    private ReceiverListener listener;
    public ActionReceiver receiver;
    private boolean unregisterAfterReceive;

    private ReceiverRegistration(Builder builder, ReceiverListener listener) {

        unregisterAfterReceive = builder.oneShot;
        actions = builder.actions;
        this.listener = listener;
        receiver = new ActionReceiver();
        registerActions();
    }

    /**
     * Internal action Receiver.
     */
    public final class ActionReceiver extends BroadcastReceiver {

        LocalBroadcastManager broadcastManager;

        ActionReceiver() {
            // Needs SdkCore.instance.appContext, so SdkInitTask must have run before any
            // registration is built.
            broadcastManager = LocalBroadcastManager.getInstance(SdkCore.instance.appContext);

        }

        @Override
        public final void onReceive(Context context, Intent intent) {

            // The listener runs before any unregistering, so a one-shot listener still sees the
            // intent that triggered it.
            listener.onReceive2(context, intent);

            if (unregisterAfterReceive) {
                // One call drops every action, because the same receiver instance is registered
                // for all the filters.
                unregister();
            }

        }

        /**
         * Stops receiving the broadcasts.
         */
        public final void unregister() {
            broadcastManager.unregisterReceiver(this);
        }
    }

    /**
     * Unregisters the receiver.
     */
    public final void unregister() {
        receiver.unregister();
    }

    public final void registerActions() {

        ActionReceiver r = receiver;
        for (String action : actions) {
            // Each action gets its own IntentFilter, all bound to the same receiver.
            r.broadcastManager.registerReceiver(r, new IntentFilter(action));
        }
    }

    /**
     * Internal class for Receiver listener.
     */
    public interface ReceiverListener {
        void onReceive2(Context context, Intent intent);
    }

    public final static class Builder {

        List<String> actions;
        boolean oneShot;

        public Builder() {
            actions = new ArrayList<>();
        }

        /**
         * Returns the builder so calls chain. For example, new
         * Builder().addAction("A").addAction("B").build(l) registers for both A and B.
         */
        public final Builder addAction(String action) {
            actions.add(action);
            return this;
        }

        public final ReceiverRegistration build(ReceiverListener listener) {
            return new ReceiverRegistration(this, listener);
        }
    }
}
