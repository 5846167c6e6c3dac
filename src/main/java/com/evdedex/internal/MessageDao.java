/*
 * Persists chat messages and keeps a MessageListener in step with them. Writes go through toValues
 * and storeMessage, and reads go through fromCursor and loadItems. Most changes run as Callback3
 * tasks or on TaskRunner and end with a listener call or a conversation broadcast. The listener is
 * never null, because setListener swaps null for a no-op. The timeout queue built in the
 * constructor turns expired publish requests into ERROR states through updateMessagesState.
 * Message type and state are stored as enum ordinals, so both enums must keep their order.
 */
package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messages table of the SDK database (controller.formManager): stores sent and received
 * messages, keeps their states and server sequences, sends read/accept acknowledgements, and tells
 * the registered MessageListener about changes. It also holds the secure-form cache and the
 * publish-request timeout queue.
 * Text is stored encrypted when the configured encryption version says so; the stored
 * message_encryptVer is the EncryptionVersion index (version - 1), which ChatItem reads back.
 * Its tasks NotifyMessageFileChanged, LoadBrandMessages, FailPendingOfClosedConversations and
 * FailTimedOutPendingMessages are nested classes at its end.
 */
public class MessageDao extends DatabaseTable {
    public static final String TAG = "MessageDao";

    /**
     * Gives access to the other stores: eventStore for files, conversationStore for conversations
     * and brandRegistry for socket URLs.
     */
    final ConversationController controller;
    public final FormRegistry cache = new FormRegistry();
    /**
     * Watches publish requests; its listener, set in the constructor, reports expired ones back
     * into this table.
     */
    public final MessageTimeoutQueue timeoutQueue;
    public final RequestLog logger = new RequestLog();
    /**
     * Starts as a no-op, so listener calls never need a null check.
     */
    private MessageListener listener = new NoOpStoreListener();

    /**
     * Receives the changes of the stored messages (a chat screen).
     */
    public interface MessageListener {
        void onTimeRangeFetched(long startTime, long endTime);

        void onMessagesLoaded(ArrayList<ChatItem> items);

        void onMessageAdded(ChatItem item);

        void onMessageUpdated(ChatItem item);

        void onTimeRangeLoaded(long startTime, long endTime);

        void onReset();

        void onConversationOpened();

        void onConversationClosed();

        void onConversationRemoved(String conversationId);
    }

    /**
     * Ends the timeout watch of a publish request once it is answered or lost.
     */
    public final class RequestLog {
        public final void onRequestDone(int requestId) {
            // Drops the request id from the timeout queue; callers invoke this once the request's
            // wait has ended.
            timeoutQueue.removeFromQueue(requestId);
        }
    }

    public MessageDao(ConversationController controller) {
        // Table name for DatabaseTable, used by every data query and update below.
        super("messages");
        this.controller = controller;
        this.timeoutQueue = new MessageTimeoutQueue(new ConversationStateListener() {
            @Override
            public void onConversationStateChanged(String accountId) {
                // A state change is broadcast for the account with no conversation id.
                notifyConversationUpdated(accountId, null);
            }

            @Override
            public void onConversationError(String accountId, String clientMsgId, String conversationId) {
                // A publish request that got no reply in time: its message goes to ERROR.
                ArrayList<String> eventIds = new ArrayList<>();
                // updateMessagesState matches this client message id against the stored eventId
                // column.
                eventIds.add(clientMsgId);
                updateMessagesState(eventIds, accountId, conversationId, ChatMessage2.MessageState.ERROR);
            }
        });
    }

    public final MessageListener getListener() {
        return listener;
    }

    public final void setListener(MessageListener listener) {
        // Null becomes a fresh no-op listener, which keeps the never-null rule.
        this.listener = listener == null ? new NoOpStoreListener() : listener;
    }

    /**
     * Tells the app's receivers that the brand's conversation data changed.
     */
    public static void notifyConversationUpdated(String brandId, String conversationId) {
        Bundle extras = new Bundle();
        // conversationId may be null, as it is from the timeout queue; the key is then present
        // with a null value.
        extras.putString("BROADCAST_KEY_BRAND_ID", brandId);
        extras.putString("CONVERSATION_ID", conversationId);
        Broadcaster.sendBroadcastWithExtras("BROADCAST_CONVERSATION_UPDATED", extras);
    }

    // ----- storing -----

    private int storedEncryptionVersion() {
        // Read from DbEncryptor with the SDK's application context, so SdkCore.instance must be
        // set before any message is stored.
        return DbEncryptor.getEncryptionVersion(SdkCore.instance.appContext);
    }

    final ContentValues toValues(ChatMessage2 message) {
        // Read once, so the encrypted text and the stored version number always describe the same
        // encryption.
        int version = storedEncryptionVersion();
        ContentValues values = new ContentValues();
        values.put("originatorId", message.originatorId);
        values.put("text", FieldCrypto.encryptIfNeeded(version, message.text));
        values.put("timeStamp", message.timestamp);
        // These are ordinals, not names, because fromCursor indexes values() with them.
        values.put("type", message.messageType.ordinal());
        values.put("status", message.messageState.ordinal());
        values.put("convID", message.conversationId);
        values.put("eventId", message.eventId);
        values.put("serverSequence", message.serverSequence);
        values.put("message_encryptVer", version - 1);
        return values;
    }

    /**
     * Inserts the message, or updates the row with its eventId when it is stored already; returns
     * the row id, -1 when nothing could be stored.
     */
    final long storeMessage(ChatMessage2 message) {
        SQLiteDatabase db = data.dbHelper.getWritableDatabase();
        ContentValues values = toValues(message);
        // With CONFLICT_IGNORE, a row refused by a table constraint gives -1 instead of an
        // exception.
        long rowId = db.insertWithOnConflict(data.tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // A refused insert with an eventId is treated as a copy of a stored message, and that row
        // is updated instead. An empty eventId leaves the result at -1.
        if (rowId == -1 && !TextUtils.isEmpty(message.eventId)) {
            // The update keeps the first stored timestamp, so a repeated copy does not move the
            // message in the time-ordered lists.
            values.remove("timeStamp");
            db.update(data.tableName, values, "eventId=?", new String[]{message.eventId});
            // update does not return a row id, so the id is looked up again; it is -1 when no row
            // has that eventId.
            rowId = findRowId(message.eventId);
        }
        // localId is set even when it is -1, so a caller can tell from the message that it was not
        // stored.
        message.localId = rowId;
        return rowId;
    }

    private long findRowId(String eventId) {
        Cursor cursor = data.query(new String[]{"_id"}, "eventId=?", new String[]{eventId});
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    static ChatMessage2 fromCursor(Cursor cursor) {
        // The cursor must contain every message column plus _id. The stored version index is
        // mapped back through EncryptionVersion.valueAt, and the type and state ordinals through
        // values().
        int version = EncryptionVersion.valueAt(cursor.getInt(cursor.getColumnIndex("message_encryptVer")));
        ChatMessage2 message = new ChatMessage2(
                cursor.getString(cursor.getColumnIndex("originatorId")),
                cursor.getString(cursor.getColumnIndex("text")),
                cursor.getLong(cursor.getColumnIndex("timeStamp")),
                cursor.getString(cursor.getColumnIndex("convID")),
                cursor.getString(cursor.getColumnIndex("eventId")),
                ChatMessage2.MessageType.values()[cursor.getInt(cursor.getColumnIndex("type"))],
                ChatMessage2.MessageState.values()[cursor.getInt(cursor.getColumnIndex("status"))],
                version);
        // serverSequence and localId are set after construction, because the ChatMessage2
        // constructor does not take them.
        message.serverSequence = cursor.getInt(cursor.getColumnIndex("serverSequence"));
        message.localId = cursor.getLong(cursor.getColumnIndex("_id"));
        return message;
    }

    /**
     * The rows of a query with the sender's profile image, for ChatItem.
     */
    final ArrayList<ChatItem> loadItems(String where, String... args) {
        ArrayList<ChatItem> items = new ArrayList<>();
        // Left joins keep messages without a user or file row, whose joined columns are NULL.
        // files._id is renamed so the cursor's _id stays the message row id. where is pasted into
        // the SQL as text, so callers bind values through ? and args. Rows come oldest first.
        String sql = "select messages.*, users.profileImage, users.encryptVer as user_encryptVer, files.relatedMessageRowID,"
                + " files._id as file_row_id, files.preview, files.localUrl, files.fileType, files.loadStatus, files.swiftPath"
                + " from messages left join users on messages.originatorId=users.originatorId"
                + " left join files on files.relatedMessageRowID=messages._id where " + where + " order by messages.timeStamp";
        Cursor cursor = data.rawQuery(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ChatItem item = new ChatItem(cursor);
                    // A message without a file row has only NULL file columns.
                    if (cursor.isNull(cursor.getColumnIndex("relatedMessageRowID"))) {
                        item.fileInfo = null;
                    }
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    private void notifyUpdated(ChatMessage2 message) {
        listener.onMessageUpdated(new ChatItem(message, null, null));
    }

    /**
     * Stores a message (insert or update by eventId) and tells the listener; the result is the row
     * id, -1 when it was not stored.
     */
    public final Callback3<Long> saveMessage(final String targetId, final ChatMessage2 message, final boolean notify) {
        // The store runs inside the task given to Callback3.
        return new Callback3<>(new Callback3.Task() {
            @Override
            public Object call() {
                long rowId = storeMessage(message);
                Logger.debug(TAG, "saveMessage target " + targetId + " eventId " + message.eventId + " row " + rowId);
                // Only stored messages are announced, and only when notify is set. An update of an
                // existing eventId also returns its row id and is announced as added.
                if (rowId != -1 && notify) {
                    listener.onMessageAdded(new ChatItem(message, null, null));
                }
                return rowId;
            }
        });
    }

    public final Callback3<Long> addMessage(String targetId, ChatMessage2 message, boolean notify) {
        // Same as saveMessage; both names lead to one store path.
        return saveMessage(targetId, message, notify);
    }

    /**
     * Stores the file of a hosted-file message row, unless the row has its file already (the echo
     * of the consumer's own upload, whose file row keeps the upload's status).
     */
    public final void saveFileMessage(long messageRowId, String source, HostedFileMessage file, String targetId, boolean notify) {
        Logger.debug(TAG, source + ": file of message row " + messageRowId + " for " + targetId);
        // If this message already has a file row, nothing is stored, even when the preview or path
        // differ.
        if (controller.eventStore.getFileByRelatedMessageId(messageRowId) != null) {
            return;
        }
        // The preview comes as a base64 data URI; the image rows load it from a file.
        String preview = ImageUtils.saveBase64Image(SdkCore.instance.appContext, file.preview, targetId);
        FileInfo fileInfo = new FileInfo(preview, file.fileType, null, file.relativePath, messageRowId);
        // The FileInfo points back to messageRowId, which is how getFileByRelatedMessageId finds
        // it on a later call.
        controller.eventStore.insertFile(messageRowId, fileInfo).execute();
    }

    public final Callback3<ChatMessage2> getMessageByEventId(final String eventId) {
        return new Callback3<>(new Callback3.Task() {
            @Override
            public Object call() {
                // String.valueOf turns a null eventId into the text "null", which is then looked
                // up like any other id. The first matching row wins.
                Cursor cursor = data.query(null, "eventId=?", new String[]{String.valueOf(eventId)});
                if (cursor == null) {
                    return null;
                }
                try {
                    return cursor.moveToFirst() ? fromCursor(cursor) : null;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Deletes the messages of the target's closed conversations; the result is the number deleted.
     */
    public final Callback3<Integer> clearClosedConversationMessages(final String targetId) {
        return new Callback3<>(new Callback3.Task() {
            @Override
            public Object call() {
                // Conversation state is compared as its DialogState ordinal in text form; the
                // subquery takes the target's CLOSE conversations.
                int removed = data.delete("convID in (select conversationId from conversations where targetId=? and state=?)",
                        new String[]{targetId, String.valueOf(DialogState.CLOSE.ordinal())});
                // The listener resets even when no row was deleted.
                listener.onReset();
                return removed;
            }
        });
    }

    // ----- states and sequences -----

    public final void updateMessagesState(final ArrayList<String> eventIds, final String brandId, final String conversationId, final ChatMessage2.MessageState state) {
        // Runs on TaskRunner: one update per event id, then a single listener reset and one
        // broadcast. Ids with no stored row change nothing.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (String eventId : eventIds) {
                    ContentValues values = new ContentValues();
                    values.put("status", state.ordinal());
                    // Each id is its own UPDATE statement, so a list of n ids costs n statements.
                    data.update(values, "eventId=?", new String[]{eventId});
                }
                // The reset comes before the broadcast, after every id has been updated.
                listener.onReset();
                notifyConversationUpdated(brandId, conversationId);
            }
        });
    }

    /**
     * An agent's accept/read status for consumer messages given by server sequence; a state only
     * moves forward (MessageState.canTransition).
     */
    public final void updateSentStatus(final int[] sequenceList, final MessageEventType status, final String targetId, final String conversationId) {
        final ChatMessage2.MessageState newState;
        // Only these event types map to a message state; any other type returns before work is
        // scheduled.
        switch (status) {
            case ACCEPT: newState = ChatMessage2.MessageState.RECEIVED; break;
            case READ: newState = ChatMessage2.MessageState.READ; break;
            case VIEWED: newState = ChatMessage2.MessageState.VIEWED; break;
            case SUBMITTED: newState = ChatMessage2.MessageState.SUBMITTED; break;
            case ERROR: newState = ChatMessage2.MessageState.ERROR; break;
            default: return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (int sequence : sequenceList) {
                    // The row is found by conversation and server sequence. A sequence with no
                    // stored row is skipped, and only the first match is changed.
                    Cursor cursor = data.query(null, "convID=? and serverSequence=?", new String[]{conversationId, String.valueOf(sequence)});
                    if (cursor == null) {
                        continue;
                    }
                    try {
                        if (cursor.moveToFirst()) {
                            ChatMessage2 message = fromCursor(cursor);
                            // When a READ message gets ACCEPT (RECEIVED), canTransition decides; a
                            // refused step leaves both the row and the listener untouched.
                            if (ChatMessage2.MessageState.canTransition(message.messageState, newState)) {
                                ContentValues values = new ContentValues();
                                values.put("status", newState.ordinal());
                                // The update is by row id, so only the row just read changes.
                                data.update(values, "_id=?", new String[]{String.valueOf(message.localId)});
                                // The in-memory copy gets the new state too, so the listener sees
                                // the updated message.
                                message.messageState = newState;
                                notifyUpdated(message);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * The server's sequence for a sent message: the message is SENT from now on.
     */
    public final void updateMessageSequence(final int sequence, final String eventId, final String targetId, final String conversationId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("serverSequence", sequence);
                values.put("status", ChatMessage2.MessageState.SENT.ordinal());
                values.put("convID", conversationId);
                // Only PENDING or ERROR rows change, so a repeated sequence report can't pull a
                // message back from RECEIVED or READ to SENT. convID is also set, which moves the
                // message to the conversation id the server reported.
                data.update(values, "eventId=? and status in (?,?)", new String[]{eventId,
                        String.valueOf(ChatMessage2.MessageState.PENDING.ordinal()), String.valueOf(ChatMessage2.MessageState.ERROR.ordinal())});
                listener.onReset();
            }
        });
    }

    /**
     * Sends READ for the agent messages of the target's open conversation that were not read yet,
     * and marks them read.
     */
    public final void sendReadAcks(final String brandId, final String targetId, final String consumerId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Acks go only to the target's active conversation, and only while it is OPEN.
                ConversationModel conversation = controller.conversationStore.getActiveConversation(targetId);
                if (conversation == null || conversation.state != DialogState.OPEN) {
                    return;
                }
                List<Integer> sequences = new ArrayList<>();
                // Rows with a negative server sequence are left out, as are the consumer's own
                // messages and those already READ. A null consumerId is compared as the text
                // "null".
                Cursor cursor = data.query(new String[]{"serverSequence"}, "convID=? and serverSequence>=0 and status<>? and originatorId<>?",
                        new String[]{conversation.conversationId, String.valueOf(ChatMessage2.MessageState.READ.ordinal()), String.valueOf(consumerId)});
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            sequences.add(cursor.getInt(0));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Nothing unread means no update and nothing sent.
                if (sequences.isEmpty()) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("status", ChatMessage2.MessageState.READ.ordinal());
                // This update has no status filter, so it also rewrites rows already READ, with
                // the same result. The rows are marked READ before the ack is sent.
                data.update(values, "convID=? and serverSequence>=0 and originatorId<>?", new String[]{conversation.conversationId, String.valueOf(consumerId)});
                String socketUrl = controller.brandRegistry.getSocketUrl(brandId);
                // One READ request carries every collected sequence; for example, sequences 4, 5
                // and 7 go out together.
                SocketManager.getInstance().send(new AcceptStatusRequest(socketUrl, conversation.conversationId, MessageEventType.READ, sequences));
            }
        });
    }

    // ----- secure forms -----

    public final void sendFormStatus(FormData form, MessageEventType status) {
        if (form == null) {
            return;
        }
        String socketUrl = controller.brandRegistry.getSocketUrl(form.siteId);
        // The ack names the single sequence of the form's message in its conversation, on the
        // socket of the form's site.
        SocketManager.getInstance().send(new AcceptStatusRequest(socketUrl, form.conversationId, status, Arrays.asList(form.seqId)));
    }

    public final void updateFormState(FormData form, MessageEventType status) {
        if (form == null) {
            return;
        }
        // Only ABORTED changes the local form status; every status, ABORTED included, is also
        // sent.
        if (status == MessageEventType.ABORTED) {
            form.setFormStatus(FormData.FormStatus.ABORTED);
        }
        sendFormStatus(form, status);
    }

    // ----- loading -----

    /**
     * Loads the conversation's messages and hands them to the listener.
     */
    public final void refreshConversation(String brandId, final String conversationId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The whole conversation is reloaded, oldest first, and handed over in one
                // onMessagesLoaded call.
                listener.onMessagesLoaded(loadItems("messages.convID=?", String.valueOf(conversationId)));
            }
        });
    }

    public final void onHistoryFetched(String targetId, boolean fetched) {
        Logger.debug(TAG, "history fetched for " + targetId + ": " + fetched);
        if (fetched) {
            // A successful fetch reports the range from 0 to now; an unsuccessful one tells the
            // listener nothing.
            listener.onTimeRangeFetched(0, System.currentTimeMillis());
        }
    }

    public final void onAgentDetailsUpdated(String brandId, String conversationId) {
        // A full reload reads the users join again, so new agent profile images reach the
        // listener.
        refreshConversation(brandId, conversationId);
    }

    /**
     * Tells the listener that a file row of a message changed.
     */
    public final Runnable updateFileRowId(final long value, final long rowId) {
        // Nothing happens until the returned Runnable is run; value is only logged, and the
        // listener is reset.
        return new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "file state of row " + rowId + ": " + value);
                listener.onReset();
            }
        };
    }

    // ----- tasks -----

    /**
     * Moves the messages of a local conversation to the id the server gave it.
     */
    public static final class UpdateConversationIdTask implements Callback3.Task {
        final MessageDao dao;
        final String newConversationId;
        final String oldConversationId;

        public UpdateConversationIdTask(MessageDao dao, String newConversationId, String oldConversationId) {
            this.dao = dao;
            this.newConversationId = newConversationId;
            this.oldConversationId = oldConversationId;
        }

        @Override
        public Object call() {
            ContentValues values = new ContentValues();
            values.put("convID", newConversationId);
            // Returns the number of moved rows; messages already under the new id are not touched.
            return dao.data.update(values, "convID=?", new String[]{oldConversationId});
        }
    }

    /**
     * Sets every message of a conversation that is still on its way (PENDING) to the given state.
     */
    public static final class UpdateMessagesStateTask implements Runnable {
        final MessageDao dao;
        final ChatMessage2.MessageState state;
        final String conversationId;
        final String targetId;

        public UpdateMessagesStateTask(MessageDao dao, ChatMessage2.MessageState state, String conversationId, String targetId) {
            this.dao = dao;
            this.state = state;
            this.conversationId = conversationId;
            this.targetId = targetId;
        }

        @Override
        public void run() {
            ContentValues values = new ContentValues();
            values.put("status", state.ordinal());
            // Only PENDING rows change, so sent or read messages keep their state.
            dao.data.update(values, "convID=? and status=?", new String[]{conversationId, String.valueOf(ChatMessage2.MessageState.PENDING.ordinal())});
            dao.listener.onReset();
        }
    }

    /**
     * Stores a page of queried messages: each event goes the way of an online event
     * (ChatEventHandler). The result is true once all are handled.
     */
    public static final class SaveQueriedMessagesTask implements Callback3.Task {
        final MessageDao dao;
        final QueryMessagesRequest.QueryMessagesResponse response;
        final String conversationId;
        final String token;
        final boolean newOnTop;
        final String sessionId;
        final String brandId;
        final long timestamp;

        public SaveQueriedMessagesTask(MessageDao dao, QueryMessagesRequest.QueryMessagesResponse response, String conversationId, String token,
                                       boolean newOnTop, String sessionId, String brandId, long timestamp) {
            this.dao = dao;
            this.response = response;
            this.conversationId = conversationId;
            this.token = token;
            this.newOnTop = newOnTop;
            this.sessionId = sessionId;
            this.brandId = brandId;
            this.timestamp = timestamp;
        }

        @Override
        public Object call() {
            ConversationModel conversation = dao.controller.conversationStore.getConversation(conversationId);
            // Messages of a conversation that is not stored yet fall back to brandId as the
            // target.
            String targetId = conversation != null ? conversation.targetId : brandId;
            // One handler serves the whole page, and events are handled in the order the response
            // lists them; null entries are skipped.
            ChatEventHandler handler = new ChatEventHandler(dao.controller);
            for (LastContentEvent event : response.messages) {
                if (event != null) {
                    handler.dispatchEvent(dao.controller, event, targetId, brandId, conversationId);
                }
            }
            // True is returned even if no event was handled.
            return Boolean.TRUE;
        }
    }

    /**
     * The file of a message changed (FilesTable.ClearLocalUrl): the message row is read again and handed to the
     * listener as updated.
     */
    public static final class NotifyMessageFileChanged implements Runnable {
        final MessageDao dao;
        final long messageRowId;
        final String url;

        public NotifyMessageFileChanged(MessageDao dao, long messageRowId, String url) {
            this.dao = dao;
            this.messageRowId = messageRowId;
            this.url = url;
        }

        @Override
        public final void run() {
            Logger.debug(MessageDao.TAG, "file of message " + messageRowId + " changed: " + url);
            // The message is read again by row id; a deleted row leads to no listener call.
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

    /**
     * After the brand's conversations were fetched: loads the messages of the brand's conversations
     * and hands them to the listener; the result is their number.
     */
    public static final class LoadBrandMessages implements Callback3.Task {
        final MessageDao dao;
        final String brandId;

        public LoadBrandMessages(MessageDao dao, String brandId) {
            this.dao = dao;
            this.brandId = brandId;
        }

        @Override
        public final Object call() {
            // Messages whose conversation is not stored under this brand are left out.
            ArrayList<ChatItem> items = dao.loadItems("messages.convID in (select conversationId from conversations where brandId=?)", String.valueOf(brandId));
            dao.getListener().onMessagesLoaded(items);
            // The count is of ChatItem rows, that is, message rows after the file join.
            return Integer.valueOf(items.size());
        }
    }

    /**
     * Startup cleanup: a message still PENDING in a conversation of the brand that is no longer open
     * can't be sent any more and goes to ERROR.
     */
    public static final class FailPendingOfClosedConversations implements Runnable {
        final MessageDao dao;
        final String brandId;

        public FailPendingOfClosedConversations(MessageDao dao, String brandId) {
            this.dao = dao;
            this.brandId = brandId;
        }

        @Override
        public final void run() {
            ContentValues values = new ContentValues();
            values.put("status", ChatMessage2.MessageState.ERROR.ordinal());
            // The subquery takes the brand's stored conversations in any state other than OPEN.
            // PENDING messages of conversations missing from that table stay as they are.
            int changed = dao.data.update(values, "status=? and convID in (select conversationId from conversations where brandId=? and state<>?)",
                    new String[]{String.valueOf(ChatMessage2.MessageState.PENDING.ordinal()), String.valueOf(brandId), String.valueOf(DialogState.OPEN.ordinal())});
            Logger.debug(MessageDao.TAG, "pending messages of closed conversations set to error: " + changed);
        }
    }

    /**
     * Startup cleanup: a message of the brand that has been PENDING for longer than the timeout (in
     * minutes) goes to ERROR, so the user can resend it.
     */
    public static final class FailTimedOutPendingMessages implements Runnable {
        final MessageDao dao;
        final String brandId;
        final long timeoutInMinutes;

        public FailTimedOutPendingMessages(MessageDao dao, String brandId, long timeoutInMinutes) {
            this.dao = dao;
            this.brandId = brandId;
            this.timeoutInMinutes = timeoutInMinutes;
        }

        @Override
        public final void run() {
            // A timeout of 5 minutes gives now minus 300000 ms; the L suffix keeps the product a
            // long.
            long oldest = System.currentTimeMillis() - timeoutInMinutes * 60000L;
            ContentValues values = new ContentValues();
            values.put("status", ChatMessage2.MessageState.ERROR.ordinal());
            // Only PENDING messages older than that cut-off in the brand's conversations go to
            // ERROR; newer ones keep waiting.
            int changed = dao.data.update(values, "status=? and timeStamp<? and convID in (select conversationId from conversations where brandId=?)",
                    new String[]{String.valueOf(ChatMessage2.MessageState.PENDING.ordinal()), String.valueOf(oldest), String.valueOf(brandId)});
            Logger.debug(MessageDao.TAG, "pending messages older than " + timeoutInMinutes + " min set to error: " + changed);
        }
    }
}
