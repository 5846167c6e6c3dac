/*
 * Implements every message store callback with an empty body, so it can stand in wherever a
 * listener is required but no reaction to loads, additions, updates, resets or conversation
 * opening, closing and removal is wanted.
 */
package com.evdedex.internal;

import java.util.ArrayList;

public final class NoOpStoreListener implements MessageDao.MessageListener
{

    @Override
    public final void onTimeRangeFetched(long startTime, long endTime)
    {
    }

    @Override
    public final void onMessagesLoaded(ArrayList<ChatItem> arraylist)
    {
    }

    @Override
    public final void onMessageAdded(ChatItem chatlistitem)
    {
    }

    @Override
    public final void onMessageUpdated(ChatItem chatlistitem)
    {
    }

    @Override
    public final void onTimeRangeLoaded(long startTime, long endTime)
    {
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void onConversationOpened()
    {
    }

    @Override
    public final void onConversationClosed()
    {
    }

    @Override
    public final void onConversationRemoved(String engagementId)
    {
    }

    public NoOpStoreListener()
    {
    }
}
