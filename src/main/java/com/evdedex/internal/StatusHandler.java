/*
 * Declares a filter on event names, and a handler that receives conversation and control IDs with
 * a ChatState.
 */
package com.evdedex.internal;

public interface StatusHandler
{
    boolean isAccepted(String event);

    int onResult(String conversationID, String controlID, ChatState agentTypingEvent);
}
