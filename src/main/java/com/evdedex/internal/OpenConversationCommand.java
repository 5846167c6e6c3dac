/*
 * Looks up the conversation stored under the session id and, only when its state is OPEN, sends a
 * chat state event request carrying this command's conversation id, the stored conversation's id
 * and the callback; in every other case, including no stored conversation, it sends nothing.
 */
package com.evdedex.internal;

/**
 * Sends a conversation state request when the stored conversation is open.
 */
public final class OpenConversationCommand implements Runnable2 {
    private final ConversationStore conversationStore;
    private String sessionId;
    private String conversationId;
    private ChatState callback;

    public OpenConversationCommand(ConversationStore conversationStore, String sessionId, String conversationId, ChatState callback) {
        this.conversationStore = conversationStore;
        this.sessionId = sessionId;
        this.conversationId = conversationId;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        // The lookup key is sessionId, not conversationId.
        ConversationModel conversation = this.conversationStore.getConversation(this.sessionId);
        if (conversation != null) {
            switch (conversation.state) {
                case OPEN:
                    SocketManager.getInstance().send(new ChatStateEventRequest(this.conversationId, conversation.conversationId, this.callback));
                    return;
                default:
                    break;
            }
        }
    }
}
