/*
 * Keeps two in-memory maps in step with the conversations table from DatabaseTable: one by
 * conversation id, and one by target for the active conversation. Reads look in memory first, fall
 * back to the table, and cache what they load. Writes update the model and the maps, then the row.
 * Most operations come back as Callback3 objects wrapping a task instead of running in place;
 * saveLater and the Runnable classes hand work to TaskRunner. Access to the maps is synchronized
 * on the store, while database calls run outside that lock.
 */
package com.evdedex.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.evdedex.internal.CsatInfo.CsatShowState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The conversations of each target: the "conversations" table plus an in-memory copy of every
 * conversation read or written, keyed by conversation id. A target's active conversation is the
 * newest one known for it. In this SDK the target id is the brand id.
 */
public class ConversationStore extends DatabaseTable {
    public static final String TAG = "ConversationStore";

    final ConversationController controller;
    /**
     * Every conversation seen, keyed by conversation id. Entries leave this map only through
     * uncache.
     */
    private final Map<String, ConversationModel> conversations = new HashMap<>();
    /**
     * The active conversation of each target id. getConversation also searches this map, so a
     * target id works as a lookup key there.
     */
    private final Map<String, ConversationModel> activeConversations = new HashMap<>();
    /**
     * Conversation ids added by setPendingQuery and cleared by removePendingQuery;
     * checkQueriedRange reads it. Because it is a set, marking the same id twice needs only one
     * removal.
     */
    private final Set<String> pendingQueries = new HashSet<>();

    public ConversationStore(ConversationController controller) {
        // The table name handed to DatabaseTable, which supplies the data helper that every query
        // here uses.
        super("conversations");
        this.controller = controller;
    }

    /**
     * Keeps the model in memory; it becomes its target's active conversation unless that one
     * started later.
     */
    final synchronized ConversationModel cache(ConversationModel conversation) {
        // Models without an id come back untouched, so cache(loadConversation(..)) passes a null
        // result straight through.
        if (conversation == null || conversation.conversationId == null) {
            return conversation;
        }
        conversations.put(conversation.conversationId, conversation);
        ConversationModel active = activeConversations.get(conversation.targetId);
        // The new model replaces the active one when there is none, when the active one has no id,
        // when it is the same conversation, or when the new one started no earlier. Example: the
        // active one started at 1000 and a model starting at 900 is cached; it enters
        // conversations, but the active one stays.
        if (active == null || active.conversationId == null || active.conversationId.equals(conversation.conversationId)
                || active.startTime <= conversation.startTime) {
            activeConversations.put(conversation.targetId, conversation);
        }
        return conversation;
    }

    private synchronized void uncache(String conversationId) {
        ConversationModel removed = conversations.remove(conversationId);
        // The target's entry is dropped only when it is this very object, so a different active
        // conversation for the target survives.
        if (removed != null && activeConversations.get(removed.targetId) == removed) {
            activeConversations.remove(removed.targetId);
        }
    }

    /**
     * In-memory lookup by conversation id, or by target id for the target's active conversation.
     */
    public final synchronized ConversationModel getConversation(String id) {
        // Conversation ids are checked first, and only a miss falls through to the target map.
        // Callers that need an exact id compare the returned model's conversationId, as upsert
        // does.
        ConversationModel conversation = conversations.get(id);
        return conversation != null ? conversation : activeConversations.get(id);
    }

    public final synchronized ConversationModel getActiveConversation(String targetId) {
        return activeConversations.get(targetId);
    }

    public final ConversationModel getLatestConversation(String brandId) {
        return getActiveConversation(brandId);
    }

    public final ConversationModel get(String brandId) {
        return getActiveConversation(brandId);
    }

    public final boolean isConversationOpen(String targetId) {
        // Reads memory only. A target with nothing loaded into memory gives false, whatever its
        // row holds.
        ConversationModel conversation = getActiveConversation(targetId);
        return conversation != null && conversation.isOpen();
    }

    public final boolean hasOpenConversation(String id) {
        ConversationModel conversation = getConversation(id);
        return conversation != null && conversation.isOpen();
    }

    /**
     * Reads one conversation row; null when there is none.
     */
    final ConversationModel loadConversation(String conversationId) {
        // Leaves the maps alone; each caller decides whether to cache the result.
        Cursor cursor = data.rawQuery("SELECT * FROM conversations WHERE conversationId=?", conversationId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new ConversationModel(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the target's newest conversation into memory.
     */
    final ConversationModel loadLatestConversation(String targetId) {
        // Newest by start_time; for equal start times the larger _id wins.
        Cursor cursor = data.rawQuery("SELECT * FROM conversations WHERE targetId=? ORDER BY start_time DESC, _id DESC LIMIT 1", targetId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ConversationModel stored = new ConversationModel(cursor);
                    // A copy already in memory wins over the row, so changes held in memory are
                    // not replaced by older stored values.
                    ConversationModel cached = getConversation(stored.conversationId);
                    return cache(cached != null ? cached : stored);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * where is pasted into the SQL as is, with ? placeholders filled from args. The resulting
     * models are not cached.
     */
    final List<ConversationModel> loadConversations(String where, String... args) {
        List<ConversationModel> result = new ArrayList<>();
        Cursor cursor = data.rawQuery("SELECT * FROM conversations WHERE " + where, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(new ConversationModel(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The memory copy when there is one, else the stored row (which is then kept in memory).
     */
    public final Callback3<ConversationModel> queryConversation(final String conversationId) {
        // The lookup runs inside the task when the Callback3 executes it, not when this method is
        // called.
        return new Callback3<ConversationModel>(new Callback3.Task() {
            @Override
            public Object call() {
                ConversationModel conversation;
                // Only the map read is locked. The table read and the cache call run outside the
                // lock, so two calls may both load the row; the later cache call wins.
                synchronized (ConversationStore.this) {
                    conversation = conversations.get(conversationId);
                }
                return conversation != null ? conversation : cache(loadConversation(conversationId));
            }
        });
    }

    public final Callback3<ConversationModel> findConversation(String conversationId) {
        return queryConversation(conversationId);
    }

    /**
     * The dialog id of a conversation's main dialog is the conversation id.
     */
    public final Callback3<ConversationModel> getConversationByDialogId(String dialogId) {
        return queryConversation(dialogId);
    }

    private static ContentValues toValues(ConversationModel conversation) {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversation.conversationId);
        values.put("brandId", conversation.brandId);
        values.put("targetId", conversation.targetId);
        // A null state is stored as OPEN, a null TTR type as NORMAL and a null close reason as -1.
        // Enums are stored by ordinal, so reordering DialogState, TtrType or CloseReason changes
        // what existing rows mean, including the state comparisons in SQL below.
        values.put("state", conversation.state == null ? DialogState.OPEN.ordinal() : conversation.state.ordinal());
        values.put("request_id", conversation.requestId);
        values.put("last_server_sequence", conversation.lastServerSequence);
        values.put("assignedAgentId", conversation.assignedAgentId);
        values.put("ttr_type", conversation.ttrType == null ? TtrType.NORMAL.ordinal() : conversation.ttrType.ordinal());
        values.put("showed_csat", conversation.getShowedCsat().value);
        values.put("close_time", conversation.closeTime);
        values.put("close_reason", conversation.closeReason == null ? -1 : conversation.closeReason.ordinal());
        values.put("unread_msg", conversation.unreadMsgCount);
        values.put("start_time", conversation.startTime);
        values.put("updating_in_progress_semaphore", conversation.updatingInProgressSemaphore);
        return values;
    }

    /**
     * Inserts or replaces the conversation's row; runs on the calling thread.
     */
    final void save(ConversationModel conversation) {
        ContentValues values = toValues(conversation);
        // The row is updated first and inserted only when no row matched, so an existing row keeps
        // its _id, which breaks ties in loadLatestConversation.
        if (data.update(values, "conversationId=?", new String[]{conversation.conversationId}) == 0) {
            data.insert(values);
        }
    }

    final void saveLater(final ConversationModel conversation) {
        // The model itself is captured, so the row gets the field values it holds when the task
        // runs, not when saveLater was called.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                save(conversation);
            }
        });
    }

    /**
     * Copies what the server sent onto the model; fields the info leaves unset are kept.
     */
    private static void apply(ConversationModel conversation, ConversationInfo info) {
        if (info.brandId != null) {
            conversation.brandId = info.brandId;
        }
        if (info.targetId != null) {
            conversation.targetId = info.targetId;
        }
        if (info.state != null) {
            conversation.state = info.state;
        }
        if (info.ttrType != null) {
            conversation.setTtrType(info.ttrType);
        }
        if (info.assignedAgentId != null) {
            conversation.assignedAgentId = info.assignedAgentId;
        }
        // For the request id and the times, zero counts as unset.
        if (info.requestId != 0) {
            conversation.requestId = info.requestId;
        }
        if (info.startTime != 0) {
            conversation.startTime = info.startTime;
        }
        if (info.closeTime != 0) {
            conversation.closeTime = info.closeTime;
        }
        if (info.closeReason != null) {
            conversation.closeReason = info.closeReason;
        }
        // NO_VALUE also counts as unset.
        if (info.showedCsat != null && info.showedCsat.showState != CsatShowState.NO_VALUE) {
            conversation.setShowedCsat(info.showedCsat.showState);
        }
        // The unread count is always copied, even when it is zero.
        conversation.unreadMsgCount = info.unreadMsgCount;
    }

    private ConversationModel upsert(ConversationInfo info) {
        // getConversation may return a target's active conversation when the id is unknown, so the
        // id is compared before the result is used; on a mismatch the row is read instead.
        ConversationModel conversation = getConversation(info.conversationId);
        if (conversation == null || !info.conversationId.equals(conversation.conversationId)) {
            conversation = loadConversation(info.conversationId);
        }
        if (conversation == null) {
            conversation = new ConversationModel(info);
        } else {
            apply(conversation, info);
        }
        // The model is cached before it is saved, so readers in memory see the change before the
        // row is written. save runs on the calling thread.
        cache(conversation);
        save(conversation);
        return conversation;
    }

    /**
     * A new conversation from the server becomes its target's active one; the row is written on
     * the database thread.
     */
    public final ConversationModel addNewConversation(ConversationInfo info) {
        // Always a fresh model from the info. Only lastServerSequence is copied from a known model
        // with the same id.
        ConversationModel conversation = new ConversationModel(info);
        ConversationModel known = getConversation(info.conversationId);
        if (known != null && info.conversationId.equals(known.conversationId)) {
            conversation.lastServerSequence = known.lastServerSequence;
        }
        // Unlike cache, this makes the new model the target's active one even when it started
        // earlier than the current one.
        synchronized (this) {
            conversations.put(conversation.conversationId, conversation);
            activeConversations.put(conversation.targetId, conversation);
        }
        // The row is written later by TaskRunner while the broadcast goes out at once, so
        // listeners may act before the row exists.
        saveLater(conversation);
        broadcastState(conversation);
        return conversation;
    }

    public final ConversationModel updateOpenConversation(ConversationInfo info) {
        return addNewConversation(info);
    }

    public final void updateConversation(ConversationInfo info) {
        // Builds the task with notify false and runs it at once through execute.
        updateConversation(info, false).execute();
    }

    /**
     * Stores the fields the info sets; the result is the stored conversation. The flag does not
     * change what is stored.
     */
    public final Callback3<ConversationModel> updateConversation(final ConversationInfo info, final boolean notify) {
        return new Callback3<ConversationModel>(new Callback3.Task() {
            @Override
            public Object call() {
                return upsert(info);
            }
        });
    }

    /**
     * Stores the closed conversation; the result is the copy stored before, or null when there
     * was none. The server sequence already read is kept.
     */
    public final Callback3<ConversationModel> updateClosedConversation(final ConversationInfo info, final boolean isFirstClosed) {
        return new Callback3<ConversationModel>(new Callback3.Task() {
            @Override
            public Object call() {
                // The same exact-id check as in upsert, falling back to the stored row.
                ConversationModel old = getConversation(info.conversationId);
                if (old == null || !info.conversationId.equals(old.conversationId)) {
                    old = loadConversation(info.conversationId);
                }
                // A fresh model from the info, forced to CLOSE. It keeps the old model's server
                // sequence and CSAT shown state; every other field comes only from the info.
                ConversationModel closed = new ConversationModel(info);
                closed.state = DialogState.CLOSE;
                if (old != null) {
                    closed.lastServerSequence = old.lastServerSequence;
                    closed.setShowedCsat(old.getShowedCsat());
                }
                // Removing the old object first clears the target's entry when it was active, so
                // cache then weighs the closed model only against the target's other
                // conversations.
                uncache(info.conversationId);
                cache(closed);
                save(closed);
                // The previous model is returned, or null. Unlike closeConversation, no broadcast
                // is sent here.
                return old;
            }
        });
    }

    /**
     * Marks the conversation closed. The result is the closed conversation, or null when it was
     * already stored as closed (nothing more to do).
     */
    public final Callback3<ConversationModel> closeConversation(final ConversationInfo info, final boolean isFirstClosed) {
        return new Callback3<ConversationModel>(new Callback3.Task() {
            @Override
            public Object call() {
                ConversationModel conversation = getConversation(info.conversationId);
                if (conversation == null || !info.conversationId.equals(conversation.conversationId)) {
                    // Loading also caches the row, so a later call finds it in memory.
                    conversation = cache(loadConversation(info.conversationId));
                }
                // Closing twice does nothing: a model already in CLOSE state gives null, and
                // nothing is written or broadcast.
                if (conversation != null && conversation.state == DialogState.CLOSE) {
                    return null;
                }
                // The caller's info is changed in place, so upsert copies CLOSE onto the model.
                info.state = DialogState.CLOSE;
                ConversationModel closed = upsert(info);
                broadcastState(closed);
                return closed;
            }
        });
    }

    /**
     * Tells the conversation screen that a conversation opened or closed, and whether its CSAT
     * was shown already (ConversationFragment's BROADCAST_UPDATE_CSAT_CONVERSATION receiver).
     */
    static void broadcastState(ConversationModel conversation) {
        Bundle extras = new Bundle();
        extras.putString("KEY_CONVERSATION_TARGET_ID", conversation.targetId);
        extras.putString("KEY_CONVERSATION_ID", conversation.conversationId);
        // The state travels as its enum ordinal and the CSAT flag as its int value.
        extras.putInt("KEY_CONVERSATION_STATE", conversation.state.ordinal());
        extras.putInt("KEY_CONVERSATION_SHOWED_CSAT", conversation.getShowedCsat().value);
        extras.putString("KEY_CONVERSATION_ASSIGNED_AGENT", conversation.assignedAgentId);
        Broadcaster.sendBroadcastWithExtras("BROADCAST_UPDATE_CSAT_CONVERSATION", extras);
    }

    /**
     * The local conversation (created before the server answered) is replaced by the server's;
     * the result is the local one, with the requests queued on it.
     */
    public final Callback3<ConversationModel> replaceConversation(final String localId, final ConversationInfo info) {
        return new Callback3<ConversationModel>(new Callback3.Task() {
            @Override
            public Object call() {
                ConversationModel local = getConversation(localId);
                if (local == null || !localId.equals(local.conversationId)) {
                    local = loadConversation(localId);
                }
                // The server's model goes into both maps directly, so it becomes active regardless
                // of start time. The local entry stays in memory and in the table until
                // RemoveLocalConversationTask clears it.
                ConversationModel conversation = new ConversationModel(info);
                synchronized (ConversationStore.this) {
                    conversations.put(conversation.conversationId, conversation);
                    activeConversations.put(conversation.targetId, conversation);
                }
                save(conversation);
                // When no local copy is found, the new model is returned instead, so the result is
                // never null.
                return local != null ? local : conversation;
            }
        });
    }

    /**
     * Removes the local conversation's row and memory copy; the result is the number of rows
     * deleted.
     */
    public static final class RemoveLocalConversationTask implements Callback3.Task {
        final ConversationStore store;
        final String conversationId;

        public RemoveLocalConversationTask(ConversationStore store, String conversationId) {
            this.store = store;
            this.conversationId = conversationId;
        }

        @Override
        public Object call() {
            synchronized (store) {
                store.uncache(conversationId);
            }
            // The delete runs outside the lock; its row count is the task's result.
            return store.data.delete("conversationId=?", new String[]{conversationId});
        }
    }

    /**
     * No conversation at all was reported for the brand: the active one it had is closed.
     */
    public final void onNoConversations(String brandId) {
        // Only the memory copy is checked, so a brand with nothing loaded changes nothing. The
        // close time is the local clock at this call, and no broadcast is sent.
        ConversationModel conversation = getActiveConversation(brandId);
        if (conversation != null && conversation.state != DialogState.CLOSE) {
            Logger.debug(TAG, "onNoConversations: closing " + conversation.conversationId);
            conversation.state = DialogState.CLOSE;
            conversation.closeTime = System.currentTimeMillis();
            saveLater(conversation);
        }
    }

    /**
     * Deletes the target's closed conversations; the result is the number deleted.
     */
    public final Callback3<Integer> clearConversation(final String targetId) {
        return new Callback3<Integer>(new Callback3.Task() {
            @Override
            public Object call() {
                synchronized (ConversationStore.this) {
                    // The loop walks a copy because uncache removes entries from conversations
                    // during it; iterating the live map would throw
                    // ConcurrentModificationException.
                    for (ConversationModel conversation : new ArrayList<>(conversations.values())) {
                        if (targetId.equals(conversation.targetId) && conversation.state == DialogState.CLOSE) {
                            uncache(conversation.conversationId);
                        }
                    }
                }
                // The state is compared against the CLOSE ordinal in text form, matching how
                // toValues stores it.
                return data.delete("targetId=? AND state=?", new String[]{targetId, String.valueOf(DialogState.CLOSE.ordinal())});
            }
        });
    }

    public final void updateLastServerSequence(final String conversationId, final int sequence) {
        // The memory copy goes through setLastServerSequence, but the row update can only raise
        // the stored value, because its WHERE clause needs the stored sequence to be lower.
        // Example: stored 12, update to 10 leaves the row at 12; update to 15 writes 15.
        ConversationModel conversation = getConversation(conversationId);
        if (conversation != null) {
            conversation.setLastServerSequence(sequence);
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("last_server_sequence", sequence);
                data.update(values, "conversationId=? AND last_server_sequence<?", new String[]{conversationId, String.valueOf(sequence)});
            }
        });
    }

    public final void updateSequence(String conversationId, int sequence) {
        updateLastServerSequence(conversationId, sequence);
    }

    /**
     * Sets the TTR type of the conversation (or of the target's active one) and hands the times
     * (server times; clockDiff turns them local) to its TargetLock: off hours till
     * joinAsyncCloseTime show their notice, otherwise the time to respond (ttr) is shown once the
     * first delay has passed.
     */
    public final void updateTtr(String id, final TtrType ttrType, long ttr, long joinAsyncCloseTime, long clockDiff) {
        // id may be a conversation id or a target id, through getConversation. Without a model or
        // a type nothing happens, and the stored type is not changed either.
        final ConversationModel conversation = getConversation(id);
        if (conversation == null || ttrType == null) {
            return;
        }
        new StringBuilder("updateTtr: ").append(ttrType).append(" ttr=").append(ttr).append(" delay=").append(joinAsyncCloseTime)
                .append(" clockDiff=").append(clockDiff);
        Logger.debug(TAG);
        conversation.setTtrType(ttrType);
        TargetLock lock = conversation.targetLocks;
        // Pending TTR updates are cancelled first; then at most one new TtrUpdateTask is posted.
        lock.cancelTtrUpdates();
        // joinAsyncCloseTime plus clockDiff gives the local end of off hours; for example, 100000
        // with a clockDiff of -2000 gives 98000. When updateOffHours returns false, the TTR task
        // is posted on the main handler after ttrFirstTimeDelayMillis.
        if (!lock.updateOffHours(conversation.targetId, joinAsyncCloseTime + clockDiff)) {
            lock.ttrUpdateTask = lock.new TtrUpdateTask(clockDiff, ttr, conversation.targetId);
            SdkCore.instance.mainHandler.postDelayed(lock.ttrUpdateTask, lock.ttrFirstTimeDelayMillis);
        }
        // Only ttr_type is written to the table; the times live only in the lock.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("ttr_type", ttrType.ordinal());
                data.update(values, "conversationId=?", new String[]{conversation.conversationId});
            }
        });
    }

    public final void markCsatShown(String brandId, String conversationId) {
        final ConversationModel conversation = getConversation(conversationId);
        if (conversation != null) {
            conversation.setShowedCsat(CsatShowState.SHOWN);
        }
        final String id = conversationId;
        // The row is updated by id even when no model is in memory.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("showed_csat", CsatShowState.SHOWN.value);
                data.update(values, "conversationId=?", new String[]{id});
            }
        });
    }

    private void changeRequestsInProgress(final String conversationId, final int change) {
        final ConversationModel conversation = getConversation(conversationId);
        if (conversation == null) {
            return;
        }
        synchronized (this) {
            // The count is clamped at zero, so an extra received call cannot make it negative: 0 -
            // 1 stays 0.
            conversation.updatingInProgressSemaphore = Math.max(0, conversation.updatingInProgressSemaphore + change);
        }
        new StringBuilder("update requests in progress for conversation: ").append(conversationId)
                .append(", requests in progress: ").append(conversation.updatingInProgressSemaphore);
        Logger.debug(TAG);
        // The whole row is rewritten later and carries the new count.
        saveLater(conversation);
    }

    /**
     * Each request raises the count by one and each reply lowers it; LoadUpdatingConversations
     * finds rows still above zero.
     */
    public final void onAgentDetailsRequested(String conversationId) {
        changeRequestsInProgress(conversationId, 1);
    }

    public final void onAgentDetailsReceived(String conversationId) {
        changeRequestsInProgress(conversationId, -1);
    }

    public final synchronized void setPendingQuery(String conversationId) {
        pendingQueries.add(conversationId);
    }

    public final synchronized void removePendingQuery(String conversationId) {
        pendingQueries.remove(conversationId);
    }

    /**
     * Null when no query is pending for the conversation. Otherwise the check yields whether the
     * reply for the range from..to still belongs to a pending query when the database thread
     * reaches it.
     */
    public final Callback3<Boolean> checkQueriedRange(final String conversationId, final int from, final int to, final boolean forward) {
        // The first check happens now, on the caller's thread. The task checks again when it runs,
        // because removePendingQuery may have been called in between.
        synchronized (this) {
            if (!pendingQueries.contains(conversationId)) {
                return null;
            }
        }
        return new Callback3<Boolean>(new Callback3.Task() {
            @Override
            public Object call() {
                new StringBuilder("checkQueriedRange: ").append(conversationId).append(" ").append(from).append("..").append(to)
                        .append(forward ? " forward" : " backward");
                Logger.debug(TAG);
                synchronized (ConversationStore.this) {
                    return Boolean.valueOf(pendingQueries.contains(conversationId));
                }
            }
        });
    }

    /**
     * Run when the conversation screen is connected again: reloads the brand's newest stored
     * conversation into memory.
     */
    public static final class ReloadLatestConversation implements Runnable {
        final ConversationStore store;
        final String brandId;

        public ReloadLatestConversation(ConversationStore store, String brandId) {
            this.store = store;
            this.brandId = brandId;
        }

        @Override
        public final void run() {
            // The memory copy is used when the newest row's conversation is already cached. It
            // becomes the target's active one unless one that started later is active.
            ConversationModel conversation = store.loadLatestConversation(brandId);
            new StringBuilder("reloaded conversation of ").append(brandId).append(": ").append(conversation == null ? null : conversation.conversationId);
            Logger.debug(ConversationStore.TAG);
        }
    }

    /**
     * Resets the stored count of agent-detail requests in progress for one conversation.
     */
    public static final class ResetUpdatingSemaphore implements Runnable {
        final ConversationStore store;
        final String conversationId;

        public ResetUpdatingSemaphore(ConversationStore store, String conversationId) {
            this.store = store;
            this.conversationId = conversationId;
        }

        @Override
        public final void run() {
            // Only the row is reset. A model in memory keeps its own count, and any later save of
            // that model writes that count.
            ContentValues values = new ContentValues();
            values.put("updating_in_progress_semaphore", 0);
            store.data.update(values, "conversationId=?", new String[]{conversationId});
        }
    }

    /**
     * Reads the brand's conversations that still have agent-detail requests in progress.
     */
    public static final class LoadUpdatingConversations implements Callback3.Task {
        final ConversationStore store;
        final String brandId;

        public LoadUpdatingConversations(ConversationStore store, String brandId) {
            this.store = store;
            this.brandId = brandId;
        }

        @Override
        public final Object call() {
            // Reads rows only, without caching them. A conversation whose count was clamped to
            // zero is not included.
            return store.loadConversations("brandId=? AND updating_in_progress_semaphore>0", brandId);
        }
    }

    /**
     * Stores as closed every conversation of the brand still left in pending or queued state.
     */
    public static final class ClosePendingConversations implements Runnable {
        final ConversationStore store;
        final String brandId;

        public ClosePendingConversations(ConversationStore store, String brandId) {
            this.store = store;
            this.brandId = brandId;
        }

        @Override
        public final void run() {
            // The close time is taken from the brand's active memory copy when that copy is closed
            // with a positive close time, otherwise it is now. Example: an active copy closed at
            // 5000 gives 5000 to every pending row.
            ConversationModel latest = store.getLatestConversation(brandId);
            long closeTime = latest != null && latest.state == DialogState.CLOSE && latest.closeTime > 0 ? latest.closeTime : System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("state", DialogState.CLOSE.ordinal());
            values.put("close_time", closeTime);
            // Only the table changes; models in memory keep their PENDING or QUEUED state.
            int rows = store.data.update(values, "brandId=? AND (state=? OR state=?)", new String[]{brandId,
                    String.valueOf(DialogState.PENDING.ordinal()), String.valueOf(DialogState.QUEUED.ordinal())});
            new StringBuilder("closed ").append(rows).append(" pending conversations of ").append(brandId);
            Logger.debug(ConversationStore.TAG);
        }
    }

    /**
     * Loads the brand's newest stored conversation into memory, so it can be read synchronously.
     */
    public static final class LoadLatestConversation implements Runnable {
        final ConversationStore store;
        final String brandId;

        public LoadLatestConversation(ConversationStore store, String brandId) {
            this.store = store;
            this.brandId = brandId;
        }

        @Override
        public final void run() {
            // The table read runs on whatever thread calls run. A brand with no rows leaves memory
            // unchanged.
            ConversationModel conversation = store.loadLatestConversation(brandId);
            new StringBuilder("loaded conversation of ").append(brandId).append(": ").append(conversation == null ? null : conversation.conversationId);
            Logger.debug(ConversationStore.TAG);
        }
    }
}
