package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.internal.FileRecord.LoadStatus;

public class FilesTable extends DatabaseTable {

    static final String TAG = "dbs";

    public FilesTable() {
        super("files");
    }

    /**
     * Queues an insert of a file row linked to a message row and returns a Callback3 that yields
     * the new row id. loadStatus is stored as the LoadStatus ordinal, so reordering that enum
     * changes the meaning of rows already saved.
     */
    public final Callback3<Long> insertFile(final long onMessageRowId, final FileInfo file) {
        return new Callback3<Long>(new Callback3.Task() {
            @Override
            public final Object call() {
                new StringBuilder("Adding file: ").append(file.localUrl).append(" type: ").append(file.fileType);
                Logger.debug(TAG);
                ContentValues values = new ContentValues();
                values.put("preview", file.preview);
                // localUrlTimestamp is set only when there is a local path. The oldest-first
                // cleanup query sorts on this column, so a row without a path gets no age.
                if (file.localUrl != null) {
                    values.put("localUrl", file.localUrl);
                    values.put("localUrlTimestamp", System.currentTimeMillis());
                }
                values.put("fileType", file.fileType);
                values.put("loadStatus", file.loadStatus.ordinal());
                values.put("swiftPath", file.swiftPath);
                values.put("relatedMessageRowID", onMessageRowId);
                return data.insert(values);
            }
        });
    }

    /**
     * Runs later on TaskRunner with no result, so a read right after this call may still see the
     * old swiftPath.
     */
    public final void updateSwiftPath(final Long fileId, final String swiftPath) {
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                ContentValues values = new ContentValues();
                values.put("swiftPath", swiftPath);
                StringBuilder selection = new StringBuilder();
                selection.append("_id =? ");
                data.update(values, selection.toString(), new String[]{String.valueOf(fileId)});
            }
        });
    }

    /**
     * Runs asynchronously like updateSwiftPath. The status is saved as an ordinal, matching
     * insertFile and FilesTable$6.
     */
    public final void updateStatus(final long fileId, final LoadStatus status) {
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                ContentValues values = new ContentValues();
                values.put("loadStatus", status.ordinal());
                StringBuilder selection = new StringBuilder();
                selection.append("_id =? ");
                data.update(values, selection.toString(), new String[]{String.valueOf(fileId)});
                new StringBuilder("updateStatus :").append(status).append(" file:").append(fileId);
                Logger.debug(TAG);
            }
        });
    }

    /**
     * Synchronous lookup that returns null when the cursor is null or no row matches. The finally
     * block closes the cursor even on the early return.
     */
    public final FileInfo getFileById(final long fileId) {
        Cursor cursor = data.rawQuery("SELECT * FROM files WHERE _id=? ", String.valueOf(fileId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return FileInfo.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public final Callback3<FileInfo> getFileByIdAsync(final long fileId) {
        return new Callback3<FileInfo>(new Callback3.Task() {
            @Override
            public final Object call() {
                return getFileById(fileId);
            }
        });
    }

    /**
     * The argument is matched against relatedMessageRowID, not _id. If several files point at one
     * message, only the first row returned is used.
     */
    public final FileInfo getFileByRelatedMessageId(final long fileId) {
        Cursor cursor = data.rawQuery("SELECT * FROM files WHERE relatedMessageRowID=? ", String.valueOf(fileId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return FileInfo.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Gives the file tasks of this package access to {@link #getFileByLocalUrl(String)}.
     */
    static FileInfo findFileByLocalUrl(FilesTable table, String localFilePath) {
        return table.getFileByLocalUrl(localFilePath);
    }

    /**
     * Only the first row with this exact localUrl is returned. An empty localUrl matches every row
     * that has been cleared.
     */
    private FileInfo getFileByLocalUrl(String localFilePath) {
        Cursor cursor = data.query(null, "localUrl=? ", new String[]{localFilePath});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return FileInfo.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
