package com.evdedex.internal;

import android.content.ContentValues;

/**
 * Startup cleanup: a message still PENDING in a conversation of the brand that is no longer open
 * can't be sent any more and goes to ERROR.
 */
public final class MessageDao$25 implements Runnable {
    final MessageDao dao;
    final String brandId;

    public MessageDao$25(MessageDao dao, String brandId) {
        this.dao = dao;
        this.brandId = brandId;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        values.put("status", ChatMessage2.MessageState.ERROR.ordinal());
        int changed = dao.data.update(values, "status=? and convID in (select conversationId from conversations where brandId=? and state<>?)",
                new String[]{String.valueOf(ChatMessage2.MessageState.PENDING.ordinal()), String.valueOf(brandId), String.valueOf(DialogState.OPEN.ordinal())});
        Logger.debug(MessageDao.TAG, "pending messages of closed conversations set to error: " + changed);
    }
}
