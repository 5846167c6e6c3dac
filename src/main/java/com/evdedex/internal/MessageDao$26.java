package com.evdedex.internal;

import android.content.ContentValues;

/**
 * Startup cleanup: a message of the brand that has been PENDING for longer than the timeout (in
 * minutes) goes to ERROR, so the user can resend it.
 */
public final class MessageDao$26 implements Runnable {
    final MessageDao dao;
    final String brandId;
    final long timeoutInMinutes;

    public MessageDao$26(MessageDao dao, String brandId, long timeoutInMinutes) {
        this.dao = dao;
        this.brandId = brandId;
        this.timeoutInMinutes = timeoutInMinutes;
    }

    @Override
    public final void run() {
        long oldest = System.currentTimeMillis() - timeoutInMinutes * 60000L;
        ContentValues values = new ContentValues();
        values.put("status", ChatMessage2.MessageState.ERROR.ordinal());
        int changed = dao.data.update(values, "status=? and timeStamp<? and convID in (select conversationId from conversations where brandId=?)",
                new String[]{String.valueOf(ChatMessage2.MessageState.PENDING.ordinal()), String.valueOf(oldest), String.valueOf(brandId)});
        Logger.debug(MessageDao.TAG, "pending messages older than " + timeoutInMinutes + " min set to error: " + changed);
    }
}
