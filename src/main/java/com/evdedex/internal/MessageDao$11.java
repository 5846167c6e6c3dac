package com.evdedex.internal;

import android.database.Cursor;

/**
 * The file of a message changed (FilesTable.ClearLocalUrl): the message row is read again and handed to the
 * listener as updated.
 */
public final class MessageDao$11 implements Runnable {
    final MessageDao dao;
    final long messageRowId;
    final String url;

    public MessageDao$11(MessageDao dao, long messageRowId, String url) {
        this.dao = dao;
        this.messageRowId = messageRowId;
        this.url = url;
    }

    @Override
    public final void run() {
        Logger.debug(MessageDao.TAG, "file of message " + messageRowId + " changed: " + url);
        Cursor cursor = dao.data.query(null, "_id=?", new String[]{String.valueOf(messageRowId)});
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                dao.getListener().onMessageUpdated(new ChatItem(MessageDao.fromCursor(cursor), null, null));
            }
        } finally {
            cursor.close();
        }
    }
}
