/*
 * Plain data holder for one conversation's summary, with public mutable fields and an ordering
 * that puts conversations with a later startTime ahead of earlier ones.
 */
package com.evdedex.internal;

/**
 * Basic information about a conversation.
 */
public final class ConversationInfo implements Comparable {

    public String targetId;
    public String brandId;

    public String conversationId;

    public String name;

    public DialogState state;

    public int flags;

    public String assignedAgentId;

    public long lastEventTime;

    public TtrType lastTtrType;

    public int unreadMsgCount;

    public CsatInfo showedCsat;

    public long startTime;

    public long lastUpdateTime;

    public long closeTime;

    public long requestId;

    public String[] participantIds;

    public Participants participant;

    public TtrType ttrType;

    public CloseReason closeReason;

    /**
     * Sorts by start time, latest first.
     */
    @Override
    public final int compareTo(Object another) {
        // Example: this.startTime 100 and other 200 give r = -100, so 1 is returned and this sorts
        // after the other; the cast throws ClassCastException for any other type.
        long r = startTime - ((ConversationInfo) another).startTime;
        if (r < 0) return 1;
        else if (r > 0) return -1;
        return 0;
    }

}
