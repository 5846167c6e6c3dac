package com.evdedex.internal;

import android.content.ContentValues;

/**
 * Stores as closed every conversation of the brand still left in pending or queued state.
 */
public final class ConversationStore$14 implements Runnable {
    final ConversationStore store;
    final String brandId;

    public ConversationStore$14(ConversationStore store, String brandId) {
        this.store = store;
        this.brandId = brandId;
    }

    @Override
    public final void run() {
        ConversationModel latest = store.getLatestConversation(brandId);
        long closeTime = latest != null && latest.state == DialogState.CLOSE && latest.closeTime > 0 ? latest.closeTime : System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("state", DialogState.CLOSE.ordinal());
        values.put("close_time", closeTime);
        int rows = store.data.update(values, "brandId=? AND (state=? OR state=?)", new String[]{brandId,
                String.valueOf(DialogState.PENDING.ordinal()), String.valueOf(DialogState.QUEUED.ordinal())});
        new StringBuilder("closed ").append(rows).append(" pending conversations of ").append(brandId);
        Logger.debug(ConversationStore.TAG);
    }
}
