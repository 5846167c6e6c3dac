package com.evdedex.internal;

import android.content.ContentValues;

import com.evdedex.internal.FileRecord.LoadStatus;

public final class FilesTable$6 implements Callback3.Task {

    final FilesTable table;
    final String localUrl;
    final String messageUrl;

    public FilesTable$6(FilesTable table, String localUrl, String msgUrl) {
        super();
        this.table = table;
        this.localUrl = localUrl;
        messageUrl = msgUrl;
    }

    /**
     * Detaches a local file: clears localUrl in every matching row, resets the status so the file
     * can load again, and notifies the message of the first matching file.
     */
    @Override
    public final Object call() {
        int affectedRows;
        new StringBuilder("query: searching and removing localUrl: ").append(localUrl);
        Logger.debug(FilesTable.TAG);
        ContentValues containervalues = new ContentValues();
        // An empty string, not null, marks the path as removed. That is the value the count and
        // oldest-first queries filter on.
        containervalues.put("localUrl", "");
        containervalues.put("loadStatus", Integer.valueOf(LoadStatus.NOT_STARTED.ordinal()));
        long msgId;
        // The lookup must run before the update, because afterwards no row carries this localUrl
        // any more.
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
        // msgId stays -1 when no file matched; the miss is then only logged and no message is
        // notified.
        if (msgId < 0L) {
            Logger.error(MessageDao.TAG, "updateMessageFileChanged cannot be lower than zero! ".concat(String.valueOf(msgId)));
        } else {
            TaskRunner.execute(new MessageDao$11(messageDao, msgId, messageUrl));
        }
        new StringBuilder("query: removed ").append(affectedRows).append(" records");
        Logger.debug(FilesTable.TAG);
        return Integer.valueOf(affectedRows);
    }
}
