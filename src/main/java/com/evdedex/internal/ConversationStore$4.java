package com.evdedex.internal;

/**
 * Run when the conversation screen is connected again: reloads the brand's newest stored
 * conversation into memory.
 */
public final class ConversationStore$4 implements Runnable {
    final ConversationStore store;
    final String brandId;

    public ConversationStore$4(ConversationStore store, String brandId) {
        this.store = store;
        this.brandId = brandId;
    }

    @Override
    public final void run() {
        ConversationModel conversation = store.loadLatestConversation(brandId);
        new StringBuilder("reloaded conversation of ").append(brandId).append(": ").append(conversation == null ? null : conversation.conversationId);
        Logger.debug(ConversationStore.TAG);
    }
}
