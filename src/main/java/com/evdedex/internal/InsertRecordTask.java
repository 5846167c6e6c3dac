/*
 * Writes one closed conversation row as an upsert. It updates by conversation id first and inserts
 * only when no row matched, so running it twice still leaves a single row.
 */
package com.evdedex.internal;

import android.content.ContentValues;

/**
 * Stores the conversation record a welcome message belongs to: conversation id key (e.g.
 * KEY_WELCOME_CONVERSATION_ID) for the target and brand, closed, started at startTime.
 */
public final class InsertRecordTask implements Runnable {
    final ConversationStore store;
    final String targetId;
    final String brandId;
    final String key;
    final long startTime;

    public InsertRecordTask(ConversationStore store, String targetId, String brandId, String key, long startTime) {
        this.store = store;
        this.targetId = targetId;
        this.brandId = brandId;
        this.key = key;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        // The key itself is stored as the conversation id, which is also the column the update
        // matches on.
        values.put("conversationId", key);
        values.put("targetId", targetId);
        values.put("brandId", brandId);
        // State is stored as the enum ordinal, so the stored value depends on the order of
        // DialogState.
        values.put("state", DialogState.CLOSE.ordinal());
        values.put("start_time", startTime);
        // update returns the number of rows changed; 0 means no row with this key exists yet.
        if (store.data.update(values, "conversationId=?", new String[]{key}) == 0) {
            store.data.insert(values);
        }
    }
}
