/*
 * Sends a request to change the TTR type for a conversation, but only when the store reports an
 * open conversation for the given id; otherwise it logs a warning and sends nothing.
 */
package com.evdedex.internal;

/**
 * Change's the TTR type
 */
public class ChangeTtrTypeCommand implements Runnable2 {
    private TtrType ttrType;
    private String conversationId;
    private String sessionId;
    private static final String TAG = "cyv";
    private final ConversationStore conversationStore;

    public ChangeTtrTypeCommand(ConversationStore conversationStore, String conversationId, String sessionId, TtrType ttrType) {
        this.conversationStore = conversationStore;
        this.conversationId = conversationId;
        this.sessionId = sessionId;
        this.ttrType = ttrType;
    }

    @Override
    public final void execute() {

        if (this.conversationStore.hasOpenConversation(this.conversationId)) {
            // The id sent is the one held by the stored conversation, looked up by the id this
            // command was built with.
            String openConversationId = this.conversationStore.getConversation(this.conversationId).conversationId;
            ChangeTtrRequest changeTtrRequest = new ChangeTtrRequest(this.sessionId, openConversationId, this.ttrType);
            SocketManager.getInstance().send(changeTtrRequest);
            return;
        }
        Logger.warn(TAG, "No open conversation found. aborting changing ttr type command");
    }
}
