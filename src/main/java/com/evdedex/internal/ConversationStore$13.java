package com.evdedex.internal;

/**
 * Reads the brand's conversations that still have agent-detail requests in progress.
 */
public final class ConversationStore$13 implements Callback3.Task {
    final ConversationStore store;
    final String brandId;

    public ConversationStore$13(ConversationStore store, String brandId) {
        this.store = store;
        this.brandId = brandId;
    }

    @Override
    public final Object call() {
        return store.loadConversations("brandId=? AND updating_in_progress_semaphore>0", brandId);
    }
}
