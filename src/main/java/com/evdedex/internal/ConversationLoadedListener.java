package com.evdedex.internal;

/**
 * Takes a conversation loaded by dialog id and asks the message store to refresh it by its conversation
 * id, with null as the first argument.
 */
final class ConversationLoadedListener implements Callback3.Callback2<ConversationModel> {
    final ConversationEvents events;

    ConversationLoadedListener(ConversationEvents conversationevents)
    {
        super();
        events = conversationevents;
    }

    @Override
    public final void onResult(final ConversationModel conversation)
    {
        Logger.debug(ConversationEvents.TAG);
        events.session.formManager.refreshConversation(null, conversation.getConversationId());
    }
}
