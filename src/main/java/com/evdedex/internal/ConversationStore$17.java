package com.evdedex.internal;

/**
 * Loads the brand's newest stored conversation into memory, so it can be read synchronously.
 */
public final class ConversationStore$17 implements Runnable {
    final ConversationStore store;
    final String brandId;

    public ConversationStore$17(ConversationStore store, String brandId) {
        this.store = store;
        this.brandId = brandId;
    }

    @Override
    public final void run() {
        ConversationModel conversation = store.loadLatestConversation(brandId);
        new StringBuilder("loaded conversation of ").append(brandId).append(": ").append(conversation == null ? null : conversation.conversationId);
        Logger.debug(ConversationStore.TAG);
    }
}
