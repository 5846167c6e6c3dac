/*
 * Turns the value loaded by the preceding query into the welcome message and its stored record.
 */
package com.evdedex.internal;

final class WelcomeIdListener implements Callback3.Callback2<Long> {
    final WelcomeCheckListener parent;

    WelcomeIdListener(WelcomeCheckListener outerCheckListener)
    {
        super();
        parent = outerCheckListener;
    }

    @Override
    public final void onResult(Long id)
    {
        // The loaded value minus one becomes both the message timestamp and the stored record,
        // e.g. 5000 gives timestamp 4999 and eventId 4999_-4.
        long welcomeId = id - 1L;
        String eventId = welcomeId + "_-4";
        TaskRunner.execute(new InsertRecordTask(parent.outer.session.conversationStore, parent.conversationId, parent.conversationId, "KEY_WELCOME_CONVERSATION_ID", welcomeId));
        // The message's conversation id is the fixed welcome key, while addMessage files it under
        // the dialog id with the unread flag set.
        ChatMessage2 welcomeMessage = new ChatMessage2("", parent.welcomeText, welcomeId, "KEY_WELCOME_CONVERSATION_ID", eventId, ChatMessage2.MessageType.BRAND, ChatMessage2.MessageState.RECEIVED, EncryptionVersion.VALUE_ONE);
        welcomeMessage.serverSequence = -4;
        parent.outer.session.formManager.addMessage(parent.conversationId, welcomeMessage, true).execute();
    }
}
