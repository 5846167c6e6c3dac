/*
 * Finds the earliest timestamp among ordinary messages and returns it as a Long, for a Callback3
 * to run.
 */
package com.evdedex.internal;

import android.database.Cursor;

/**
 * Gives the time a welcome message is placed by: the timestamp of the earliest stored message,
 * or now when there is none (WelcomeIdListener puts the welcome one millisecond before it).
 */
public final class LoadWelcomeTask implements Callback3.Task {
    final MessageDao dao;

    public LoadWelcomeTask(MessageDao dao) {
        this.dao = dao;
    }

    @Override
    public final Object call() {
        long first = System.currentTimeMillis();
        Cursor cursor = dao.data.rawQuery("SELECT MIN(timeStamp) FROM messages WHERE convID<>?", "KEY_WELCOME_CONVERSATION_ID");
        if (cursor != null) {
            try {
                // MIN over no rows still yields one row holding NULL, so the isNull check keeps
                // the current time instead of reading 0.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    first = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return Long.valueOf(first);
    }
}
