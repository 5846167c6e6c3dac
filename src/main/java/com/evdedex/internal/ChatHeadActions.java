/*
 * Process-wide holder, made on the first getInstance call, for two pending intents that stay null
 * until a caller sets them.
 */
package com.evdedex.internal;

import android.app.PendingIntent;

/**
 * The caller's pending intents behind the chat-head menu items of the payment screens: settings
 * and chat.
 */
public final class ChatHeadActions {

    private static ChatHeadActions instance;

    public PendingIntent settingsIntent;
    public PendingIntent chatIntent;

    private ChatHeadActions() {
    }

    public static ChatHeadActions getInstance() {
        if (instance == null) {
            instance = new ChatHeadActions();
        }
        return instance;
    }
}
