/*
 * Counts the stored rows of the welcome pseudo-conversation and answers with a Boolean, for a
 * Callback3 to run.
 */
package com.evdedex.internal;

import android.database.Cursor;

/**
 * Tells whether the welcome message was stored already (a message under the welcome
 * pseudo-conversation KEY_WELCOME_CONVERSATION_ID, see WelcomeIdListener).
 */
public final class LoadMessagesTask implements Callback3.Task {
    final MessageDao dao;

    public LoadMessagesTask(MessageDao dao) {
        this.dao = dao;
    }

    @Override
    public final Object call() {
        Cursor cursor = dao.data.rawQuery("SELECT COUNT(*) FROM messages WHERE convID=?", "KEY_WELCOME_CONVERSATION_ID");
        if (cursor == null) {
            return Boolean.FALSE;
        }
        try {
            // False when the query gave no cursor or no row; the cursor is closed on every path.
            return Boolean.valueOf(cursor.moveToFirst() && cursor.getInt(0) > 0);
        } finally {
            cursor.close();
        }
    }
}
