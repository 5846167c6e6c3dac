package com.evdedex.internal;

import android.content.ContentValues;

/**
 * Resets the stored count of agent-detail requests in progress for one conversation.
 */
public final class ConversationStore$10 implements Runnable {
    final ConversationStore store;
    final String conversationId;

    public ConversationStore$10(ConversationStore store, String conversationId) {
        this.store = store;
        this.conversationId = conversationId;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        values.put("updating_in_progress_semaphore", 0);
        store.data.update(values, "conversationId=?", new String[]{conversationId});
    }
}
