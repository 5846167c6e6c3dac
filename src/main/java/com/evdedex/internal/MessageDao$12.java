package com.evdedex.internal;

import java.util.ArrayList;

/**
 * After the brand's conversations were fetched: loads the messages of the brand's conversations
 * and hands them to the listener; the result is their number.
 */
public final class MessageDao$12 implements Callback3.Task {
    final MessageDao dao;
    final String brandId;

    public MessageDao$12(MessageDao dao, String brandId) {
        this.dao = dao;
        this.brandId = brandId;
    }

    @Override
    public final Object call() {
        ArrayList<ChatItem> items = dao.loadItems("messages.convID in (select conversationId from conversations where brandId=?)", String.valueOf(brandId));
        dao.getListener().onMessagesLoaded(items);
        return Integer.valueOf(items.size());
    }
}
