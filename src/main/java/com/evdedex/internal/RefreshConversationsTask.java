/*
 * Refreshes conversations that were left in an updating state. Inside a ConnectionCheck runnable,
 * it loads the brand's updating conversations from the store. For each one it clears the update
 * semaphore in memory and in storage, then fetches the conversation again through one shared
 * ConversationFetcher. The task listener succeeds right after this chain is set up, without
 * waiting for the load or the fetches.
 */
package com.evdedex.internal;

import java.util.List;

public class RefreshConversationsTask extends ResponseTask {
    private static final String TAG = "dac";
    private final ConversationController controller;

    public RefreshConversationsTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        new ConnectionCheck(controller.brandStore, brandId, new Runnable() {
            @Override
            public final void run() {
                Logger.log(TAG);
                final ConversationStore conversationStore = controller.conversationStore;
                // Copies the task's brandId into a final local for the anonymous callback.
                final String brandId = RefreshConversationsTask.this.brandId;
                new Callback3<List<ConversationModel>>(new ConversationStore.LoadUpdatingConversations(conversationStore, brandId))
                        .setCallback(new Callback3.Callback2<List<ConversationModel>>() {
                            @Override public final void onResult(List<ConversationModel> data) {
                                try {
                                    ConversationFetcher conversationUpdater =
                                            new ConversationFetcher(controller);
                                    List<ConversationModel> conversations = data;
                                    for (ConversationModel cm : conversations) {
                                        new StringBuilder("refreshing conversation : ").append(cm.conversationId);
                                        Logger.log(TAG);
                                        String conversationId = cm.conversationId;
                                        // The lookup is by conversation id. The in-memory reset
                                        // happens only if the store still caches the conversation,
                                        // but the storage reset below is posted either way.
                                        ConversationModel conversation = conversationStore.getConversation(conversationId);
                                        if (conversation != null) {
                                            String storeTag = ConversationStore.TAG;
                                            new StringBuilder("adding update request in progress for conversation: ")
                                                    .append(conversationId).append(", requests in progress: 0");
                                            Logger.log(storeTag);
                                            // Sets the count straight to zero instead of
                                            // decrementing it, so any leftover in-progress marks
                                            // from earlier requests are dropped.
                                            conversation.updatingInProgressSemaphore = 0;
                                        }
                                        // Posted before the fetch, so the stored semaphore reset
                                        // is queued ahead of any work the fetch starts.
                                        TaskRunner.post(new ConversationStore.ResetUpdatingSemaphore(conversationStore, conversationId));
                                        conversationUpdater.fetchConversation(cm);
                                    }
                                } finally {
                                    // Runs whether or not the loop completed, and handles a null
                                    // or empty result without using the list.
                                    if (data != null && data.size() != 0) {
                                        new StringBuilder("finished refreshing ").append(data.size())
                                                .append(" conversations");
                                        Logger.log(TAG);
                                    } else {
                                        Logger.log(TAG);
                                    }
                                }
                            }
                        })
                        .execute();
            }
        }).execute();
        // Not inside the callback, so success is reported whether or not conversations were found
        // or fetched.
        listener.onSuccess();
    }
}
