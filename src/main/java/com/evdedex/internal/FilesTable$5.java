package com.evdedex.internal;

import android.database.Cursor;

import java.util.ArrayList;

public final class FilesTable$5 implements Callback3.Task {

    final FilesTable table;
    final String targetId;
    final int limit;

    public FilesTable$5(FilesTable table, String target, int l) {
        super();
        this.table = table;
        targetId = target;
        limit = l;
    }

    @Override
    public final Object call() {
        return queryOldestLocalUrls();
    }

    /**
     * Returns up to limit local paths for the target's conversations, oldest localUrlTimestamp
     * first. The list is empty when the cursor is null or no row matches.
     */
    private ArrayList<String> queryOldestLocalUrls() {
        ArrayList<String> result = new ArrayList<String>();
        // Joins files to messages to conversations to filter by targetId. The <> '' test skips
        // cleared paths, and in SQL it also skips NULL ones. limit is an int, so only a number is
        // concatenated into the SQL.
        String query = "select localUrl from files, messages, conversations where conversations.targetId=?"
                + " and localUrl <> ''  and conversations.conversationId=messages.convID and files.relatedMessageRowID=messages._id order by localUrlTimestamp limit "
                + limit + ";";
        "query: ".concat(String.valueOf(query));
        Logger.debug(FilesTable.TAG);
        Cursor cursor = table.data.rawQuery(query, targetId);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String url = cursor.getString(0);
                        "getMultipleOldestLocalPathFromDB: Add to list old file with local url: ".concat(String.valueOf(url));
                        Logger.debug(FilesTable.TAG);
                        result.add(url);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
