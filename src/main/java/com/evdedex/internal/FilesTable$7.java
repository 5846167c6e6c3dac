package com.evdedex.internal;

import android.database.Cursor;

public final class FilesTable$7 implements Callback3.Task {

    final FilesTable table;
    final String targetId;

    public FilesTable$7(FilesTable table, String target) {
        super();
        this.table = table;
        targetId = target;
    }

    @Override
    public final Object call() {
        return queryLocalUrlCount();
    }

    /**
     * Counts the target's file rows that still have a non-empty localUrl. The count is 0 when the
     * cursor is null or has no row.
     */
    private Integer queryLocalUrlCount() {
        String query = "select count(*) from files, messages, conversations where conversations.targetId=?"
                + " and localUrl <> ''  and conversations.conversationId=messages.convID and files.relatedMessageRowID=messages._id";
        int result = 0;
        Cursor cursor = table.data.rawQuery(query, targetId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                    "query: number of records with localUrl: ".concat(String.valueOf(result));
                    Logger.debug(FilesTable.TAG);
                }
            } finally {
                cursor.close();
            }
        }
        return Integer.valueOf(result);
    }
}
