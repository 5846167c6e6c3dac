/*
 * Sends one socket request for the messages a conversation lacks locally. The constructor takes
 * the local and server sequences, and execute turns their gap into a message count. The request
 * carries responseListener, so that listener must be set before execute, since its value at send
 * time is the one used.
 */
package com.evdedex.internal;

/**
 * Queries the messages of a conversation that are newer than the last sequence stored locally,
 * up to the last sequence the server reported. The result goes to responseListener.
 */
public class UnreadMessagesQuery {
    private static final String TAG = "UnreadMessagesQuery";

    private final ConversationController controller;
    private final String brandId;
    private final String targetId;
    private final String conversationId;
    private final int fromSequence;
    private final int serverSequence;

    /**
     * Whether the UI should be refreshed with the result.
     */
    public boolean updateUI = true;
    public ResponseListener responseListener;

    public UnreadMessagesQuery(ConversationController controller, String brandId, String targetId, String conversationId,
                               int fromSequence, int serverSequence) {
        this.controller = controller;
        this.brandId = brandId;
        this.targetId = targetId;
        this.conversationId = conversationId;
        this.fromSequence = fromSequence;
        this.serverSequence = serverSequence;
    }

    /**
     * The number of requests execute sends; each reports once to responseListener.
     */
    public final int getRequestCount() {
        return 1;
    }

    public final void execute() {
        // The count is the gap between the server and local sequences, at least 1: local 10 and
        // server 15 ask for 5 messages, and an equal or lower server sequence still asks for 1.
        int count = Math.max(serverSequence - fromSequence, 1);
        Logger.debug(TAG, "query " + count + " messages of " + conversationId + " newer than " + fromSequence);
        QueryMessagesRequest2 request = new QueryMessagesRequest2(controller, brandId, targetId, conversationId, count);
        request.startSequence = fromSequence;
        request.listener = responseListener;
        SocketManager.getInstance().send(request);
    }
}
