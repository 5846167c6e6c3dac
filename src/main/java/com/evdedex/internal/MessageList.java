/*
 * Collects publish requests in insertion order in a public list that callers read directly.
 */
package com.evdedex.internal;

import java.util.ArrayList;

public final class MessageList {

    public ArrayList<PublishEventRequest2> messages = new ArrayList<>();

    public final void addMessage(PublishEventRequest2 messageRequest) {
        messages.add(messageRequest);
    }
}
