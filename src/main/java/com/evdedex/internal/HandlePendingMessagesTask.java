/*
 * Runs at connection setup to tidy state left over from a previous session. It posts background
 * jobs that fail pending messages, both those of closed conversations and those older than a
 * configured timeout. The latest conversation, if still pending or queued, is marked closed, and a
 * job that closes pending conversations in the store is posted. The listener succeeds without
 * waiting for any posted job.
 */
package com.evdedex.internal;

public final class HandlePendingMessagesTask extends ResponseTask {
    private MessageDao messageDao;
    private ConversationStore conversationStore;
    private ClockOffsetStore settingsStore;

    public HandlePendingMessagesTask(
            MessageDao messageDao, ConversationStore conversationStore, ClockOffsetStore settingsStore) {
        this.messageDao = messageDao;
        this.conversationStore = conversationStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public final void execute() {
        Logger.log("HandlePendingMessagesTask");
        // Handle messages that remained in "sending" state
        new ConnectionCheck(settingsStore, brandId, new Runnable() {
            @Override
            public final void run() {
                // The timeout is read from the app's integer resources in minutes and passed as is
                // to the timed-out message job.
                long timeoutInMinutes =
                        SdkCore.instance.appContext.getResources().getInteger(AppResources.Integers.sendingMessageTimeoutInMinutes);
                TaskRunner.post(new MessageDao.FailPendingOfClosedConversations(messageDao, brandId));
                TaskRunner.post(new MessageDao.FailTimedOutPendingMessages(messageDao, brandId, timeoutInMinutes));
            }
        }).execute();

        // Close the conversation if it was left in pending or queued state
        ConversationModel conversationModel = conversationStore.getLatestConversation(brandId);
        // Only the in-memory latest model is changed here; the posted ClosePendingConversations
        // job handles the stored records.
        if (conversationModel != null &&
                (conversationModel.state == DialogState.PENDING ||
                        conversationModel.state == DialogState.QUEUED)) {
            conversationModel.state = DialogState.CLOSE;
            conversationModel.closeTime = System.currentTimeMillis();
        }
        // Committed asynchronously, no response is awaited
        TaskRunner.post(new ConversationStore.ClosePendingConversations(conversationStore, brandId));
        listener.onSuccess();
    }
}
