/*
 * Holds the dialog id and welcome text from handleWelcomeConversation and receives whether a
 * welcome was already shown; only when it was not, it loads a value from the message store and
 * hands the result to WelcomeIdListener.
 */
package com.evdedex.internal;

final class WelcomeCheckListener implements Callback3.Callback2<Boolean> {
    final ConversationEvents outer;
    final String conversationId;
    final String welcomeText;

    WelcomeCheckListener(ConversationEvents conversationevents, String s, String s1)
    {
        super();
        outer = conversationevents;
        conversationId = s;
        welcomeText = s1;
    }

    @Override
    public final void onResult(Boolean welcomeShown)
    {
        if (!welcomeShown)
        {
            MessageDao messageDao = outer.session.formManager;
            new Callback3<Long>(new LoadWelcomeTask(messageDao)).setPostQueryOnBackground(new WelcomeIdListener(this)).execute();
            return;
        } else
        {
            return;
        }
    }
}
