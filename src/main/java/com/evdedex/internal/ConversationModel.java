/*
 * Holds the in-memory state of one conversation, built from a ConversationInfo summary, from just
 * a target and brand, or from a database row read through a Cursor. Every constructor creates a
 * TargetLock for the target id. The row constructor also restores fields the other two leave at
 * their defaults, such as lastServerSequence, showedCsat and updatingInProgressSemaphore. Messages
 * are kept in the details list, and the protected setters are how sequence, TTR type and CSAT
 * state change after construction.
 */
package com.evdedex.internal;

import android.database.Cursor;

import com.evdedex.internal.CsatInfo.CsatShowState;

public class ConversationModel {
    private static final String TAG = "dbw";

    public String conversationId;

    public String brandId;

    public String targetId;

    public DialogState state;

    public String assignedAgentId;

    public long requestId;

    /**
     * -1 means no server sequence has been seen yet, so the first value of 0 or more passed to
     * setLastServerSequence is accepted.
     */
    public int lastServerSequence = -1;

    public TtrType ttrType = TtrType.NORMAL;

    private CsatShowState showedCsat = CsatShowState.NO_VALUE;

    int unreadMsgCount;

    /**
     * -1 marks a conversation with no recorded close time.
     */
    public long closeTime = -1L;

    public int updatingInProgressSemaphore = 0;

    public CloseReason closeReason = null;

    long startTime;

    TargetLock targetLocks;

    public MessageList details = new MessageList();

    /**
     * Copies the summary fields only; lastServerSequence, showedCsat and
     * updatingInProgressSemaphore keep their initial values because ConversationInfo is not read
     * for them.
     */
    public ConversationModel(ConversationInfo conv) {
        targetId = conv.targetId;
        brandId = conv.brandId;
        conversationId = conv.conversationId;
        requestId = conv.requestId;
        state = conv.state;

        ttrType = conv.ttrType;
        assignedAgentId = conv.assignedAgentId;
        startTime = conv.startTime;
        unreadMsgCount = conv.unreadMsgCount;
        closeReason = conv.closeReason;
        closeTime = conv.closeTime;

         targetLocks = new TargetLock(targetId);
    }

    public ConversationModel(String target, String brand) {
        Logger.debug("AmsConversation");
        targetId = target;
        brandId = brand;
        targetLocks = new TargetLock(targetId);
    }

    public ConversationModel(Cursor cursor) {
        Logger.debug("AmsConversation");
        conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        brandId = cursor.getString(cursor.getColumnIndex("brandId"));
        targetId = cursor.getString(cursor.getColumnIndex("targetId"));
        int iDialogState = cursor.getInt(cursor.getColumnIndex("state"));
        // state and ttr_type are stored as enum ordinals, so reordering DialogState or
        // TtrType changes how saved rows are read.
        state = DialogState.values()[iDialogState];
        requestId = cursor.getLong(cursor.getColumnIndex("request_id"));
        lastServerSequence = cursor.getInt(cursor.getColumnIndex("last_server_sequence"));
        assignedAgentId = cursor.getString(cursor.getColumnIndex("assignedAgentId"));

        int iTtrType = cursor.getInt(cursor.getColumnIndex("ttr_type"));
        ttrType = TtrType.values()[iTtrType];


        showedCsat = CsatShowState.fromValue(cursor.getInt(cursor.getColumnIndex("showed_csat")));
        closeTime = cursor.getLong(cursor.getColumnIndex("close_time"));

        // A stored -1 means no close reason and leaves closeReason null; any other value is used
        // as a CloseReason ordinal.
        int iCloseReason = cursor.getInt(cursor.getColumnIndex("close_reason"));
        if (iCloseReason != -1)
            closeReason = CloseReason.values()[iCloseReason];

        unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unread_msg"));
        startTime =  cursor.getLong(cursor.getColumnIndex("start_time"));
        updatingInProgressSemaphore = cursor.getInt(cursor.getColumnIndex("updating_in_progress_semaphore"));

        targetLocks = new TargetLock(targetId);
    }

    public final String getConversationId() {
        return conversationId;
    }

    public final boolean isOpen() {
        return state== DialogState.OPEN;
    }

    /**
     * Only moves forward: with 5 stored, passing 3 leaves 5 and passing 7 stores 7, so late or
     * repeated events cannot lower it.
     */
    protected final void setLastServerSequence(int sequence) {
        if (sequence > this.lastServerSequence) {
            this.lastServerSequence = sequence;
        }
    }

    protected final void setTtrType(TtrType ttrType) {
        "Setting conversation ttr type: ".concat(String.valueOf(ttrType));
        Logger.debug(TAG);
        this.ttrType = ttrType;
    }

    public final CsatShowState getShowedCsat() {
        new StringBuilder("isShowedCSAT:").append(showedCsat);
        Logger.debug(TAG);
        return showedCsat;
    }

    protected final void setShowedCsat(final CsatShowState showedCsat) {
        "setShowedCSAT:".concat(String.valueOf(showedCsat));
        Logger.debug(TAG);
        this.showedCsat = showedCsat;
    }

}
