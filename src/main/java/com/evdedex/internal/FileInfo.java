/*
 * Holds a file attachment's preview, type, local path, remote path and load state, linked to its
 * message by row id. fromCursor builds one from a query row only when the attachment column is
 * present, and the public constructor starts every new attachment at NOT_STARTED.
 */
package com.evdedex.internal;

import android.database.Cursor;

public final class FileInfo {

    public String swiftPath;
    public long rowId;
    public FileRecord.LoadStatus loadStatus;
    public String localUrl;
    String fileType;
    public String preview;
    long relatedMessageRowId;

    public FileInfo(String previewImage, String type, String localUrl, String swiftPath, long messageRowId) {
        this.preview = previewImage;
        this.fileType = type;
        this.localUrl = localUrl;

        this.loadStatus= FileRecord.LoadStatus.NOT_STARTED;

        relatedMessageRowId = messageRowId;
        this.swiftPath = swiftPath;
    }

    private FileInfo(Cursor cursor) {
        // file_row_id is preferred when the query provides it; otherwise the row's own _id is
        // used.
        int rowIdIndex = cursor.getColumnIndex("file_row_id");
        if (rowIdIndex != -1) {
            this.rowId = cursor.getLong(rowIdIndex);
        }
        else {
            this.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        this.relatedMessageRowId = cursor.getInt(cursor.getColumnIndex("relatedMessageRowID"));
        this.preview = cursor.getString(cursor.getColumnIndex("preview"));
        this.fileType = cursor.getString(cursor.getColumnIndex("fileType"));
        this.localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
        int statusIndex = cursor.getColumnIndex("loadStatus");
        // loadStatus is stored as an ordinal of FileRecord.LoadStatus, so that enum's order is
        // part of the saved data.
        this.loadStatus = FileRecord.LoadStatus.values()[cursor.getInt(statusIndex)];
        this.swiftPath = cursor.getString(cursor.getColumnIndex("swiftPath"));
    }

    public static FileInfo fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // A null cursor or one without relatedMessageRowID yields null, which ChatItem keeps as a
        // message with no attachment.
        int fileIndex = cursor.getColumnIndex("relatedMessageRowID");
        if (fileIndex == -1) {
            return null;
        }

        return new FileInfo(cursor);
    }
}
