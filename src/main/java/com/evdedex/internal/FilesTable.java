/*
 * Stores per-file records in the files table, each tied to a message row through
 * relatedMessageRowID, with the file's load status, remote swiftPath, local copy path and the time
 * that path was set. Writes either run on TaskRunner with no result or are wrapped in Callback3
 * tasks that run later, while getFileById and getFileByRelatedMessageId query on the calling
 * thread. The nested tasks manage the local cache per target: SaveLocalUrl stamps a path,
 * CountLocalUrls and LoadOldestLocalUrls find cached files by joining files to messages and
 * conversations, and ClearLocalUrl empties a path and tells MessageDao that the related message
 * changed.
 */
package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.internal.FileRecord.LoadStatus;

import java.util.ArrayList;

public class FilesTable extends DatabaseTable {

    static final String TAG = "dbs";

    public FilesTable() {
        super("files");
    }

    /**
     * The insert runs only when the returned Callback3 executes its task; its result is whatever
     * data.insert returns for the new row.
     */
    public final Callback3<Long> insertFile(final long onMessageRowId, final FileInfo file) {
        return new Callback3<Long>(new Callback3.Task() {
            @Override
            public final Object call() {
                new StringBuilder("Adding file: ").append(file.localUrl).append(" type: ").append(file.fileType);
                Logger.debug(TAG);
                ContentValues values = new ContentValues();
                values.put("preview", file.preview);
                // localUrlTimestamp is set only alongside a local path, because that timestamp is
                // what LoadOldestLocalUrls sorts by.
                if (file.localUrl != null) {
                    values.put("localUrl", file.localUrl);
                    values.put("localUrlTimestamp", System.currentTimeMillis());
                }
                values.put("fileType", file.fileType);
                // Stored as an ordinal, so reordering LoadStatus changes how existing rows are
                // read back.
                values.put("loadStatus", file.loadStatus.ordinal());
                values.put("swiftPath", file.swiftPath);
                values.put("relatedMessageRowID", onMessageRowId);
                return data.insert(values);
            }
        });
    }

    /**
     * The update is queued on TaskRunner and the caller gets no signal when it has been applied,
     * so an immediate read may still see the old swiftPath.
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
     * insertFile and ClearLocalUrl.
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
     * Synchronous lookup on the calling thread that returns the first matching row, or null when
     * the cursor is null or empty; once a cursor is opened it is closed in every case.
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

    /**
     * Same lookup deferred into a Callback3 task so it can run off the calling thread.
     */
    public final Callback3<FileInfo> getFileByIdAsync(final long fileId) {
        return new Callback3<FileInfo>(new Callback3.Task() {
            @Override
            public final Object call() {
                return getFileById(fileId);
            }
        });
    }

    /**
     * Matches on relatedMessageRowID, so the argument is a message row id; if several files share
     * that message, only the first row is returned.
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

    /**
     * Sets a file's local path and refreshes localUrlTimestamp to now, which moves that file to
     * the back of the oldest-first order used by LoadOldestLocalUrls.
     */
    public static final class SaveLocalUrl implements Callback3.Task {

        final FilesTable table;
        final String localUrl;
        final long fileId;

        public SaveLocalUrl(FilesTable table, String localUrl, long fileId) {
            super();
            this.table = table;
            this.localUrl = localUrl;
            this.fileId = fileId;
        }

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

    /**
     * Collects the local paths of cached files for one target, oldest localUrlTimestamp first, at
     * most limit of them; with limit 3 and five cached files, the three earliest stamped paths are
     * returned.
     */
    public static final class LoadOldestLocalUrls implements Callback3.Task {

        final FilesTable table;
        final String targetId;
        final int limit;

        public LoadOldestLocalUrls(FilesTable table, String target, int l) {
            super();
            this.table = table;
            targetId = target;
            limit = l;
        }

        @Override
        public final Object call() {
            return queryOldestLocalUrls();
        }

        private ArrayList<String> queryOldestLocalUrls() {
            ArrayList<String> result = new ArrayList<String>();
            // limit is concatenated into the SQL while targetId is bound as a parameter; the
            // localUrl <> '' test drops both cleared rows, which hold an empty string, and rows
            // whose localUrl is NULL.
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

    public static final class ClearLocalUrl implements Callback3.Task {

        final FilesTable table;
        final String localUrl;
        final String messageUrl;

        public ClearLocalUrl(FilesTable table, String localUrl, String msgUrl) {
            super();
            this.table = table;
            this.localUrl = localUrl;
            messageUrl = msgUrl;
        }

        /**
         * Returns the number of rows whose localUrl matched, which can be more than one if several
         * files share the same path.
         */
        @Override
        public final Object call() {
            int affectedRows;
            new StringBuilder("query: searching and removing localUrl: ").append(localUrl);
            Logger.debug(FilesTable.TAG);
            ContentValues containervalues = new ContentValues();
            containervalues.put("localUrl", "");
            // Resetting loadStatus to NOT_STARTED lets the file be loaded again after its local
            // copy is dropped.
            containervalues.put("loadStatus", Integer.valueOf(LoadStatus.NOT_STARTED.ordinal()));
            long msgId;
            // The lookup must run before the update: once localUrl is set to an empty string the
            // row can no longer be found by its path, and the related message id would be lost.
            FileInfo fileInfo = FilesTable.findFileByLocalUrl(table, localUrl);
            if (fileInfo == null) {
                msgId = -1L;
            }
            else {
                msgId = fileInfo.relatedMessageRowId;
            }
            affectedRows = table.data.update(containervalues, "localUrl=?", new String[]{localUrl});
            // Tell the related message that its file has changed
            MessageDao messageDao = SdkHolder.getInstance().getController().formManager;
            // When no file is found msgId stays -1, so only an error is logged and no message is
            // notified, though the update above has still run.
            if (msgId < 0L) {
                Logger.error(MessageDao.TAG, "updateMessageFileChanged cannot be lower than zero! ".concat(String.valueOf(msgId)));
            } else {
                TaskRunner.execute(new MessageDao.NotifyMessageFileChanged(messageDao, msgId, messageUrl));
            }
            new StringBuilder("query: removed ").append(affectedRows).append(" records");
            Logger.debug(FilesTable.TAG);
            return Integer.valueOf(affectedRows);
        }
    }

    /**
     * Counts cached files for a target using the same join and non-empty localUrl test as
     * LoadOldestLocalUrls, returning 0 when the cursor is null or yields no row.
     */
    public static final class CountLocalUrls implements Callback3.Task {

        final FilesTable table;
        final String targetId;

        public CountLocalUrls(FilesTable table, String target) {
            super();
            this.table = table;
            targetId = target;
        }

        @Override
        public final Object call() {
            return queryLocalUrlCount();
        }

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
}
