package com.evdedex.internal;

import android.content.ContentValues;

public final class FilesTable$4 implements Callback3.Task {

    final FilesTable table;
    final String localUrl;
    final long fileId;

    public FilesTable$4(FilesTable table, String localUrl, long fileId) {
        super();
        this.table = table;
        this.localUrl = localUrl;
        this.fileId = fileId;
    }

    /**
     * Stores the new local path and sets localUrlTimestamp to now, so this file becomes the newest
     * candidate in the oldest-first cleanup order.
     */
    @Override
    public final Object call() {
        ContentValues containervalues = new ContentValues();
        containervalues.put("localUrl", localUrl);
        containervalues.put("localUrlTimestamp", Long.valueOf(System.currentTimeMillis()));
        StringBuilder where = new StringBuilder();
        where.append("_id =? ");
        table.data.update(containervalues, where.toString(), new String[]{String.valueOf(fileId)});
        return null;
    }
}
