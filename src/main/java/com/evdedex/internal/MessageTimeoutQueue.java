package com.evdedex.internal;

import android.os.Message;

/**
 * Message timeout queue and its handling.
 */

public class MessageTimeoutQueue implements MessageListener {

    public static final String TAG = "dcm";

    public SafeHandlerThread messageQueue;

    private final ConversationStateListener listener;

    public MessageTimeoutQueue(ConversationStateListener listener) {
        this.listener = listener;

        messageQueue = new SafeHandlerThread(TAG, 10);
        messageQueue.setMessageListener(this);
    }

    /**
     * Enqueue a request
     *
     * @param requestType    RequestType.LONG - times out after 40 seconds,
     *                       RequestType.SHORT - times out after 15 seconds.
     * @param requestId      the request id
     * @param accountId      account id
     * @param conversationId the conversation id
     * @param details        details reported when the request times out
     */
    public final void enqueueRequest(int requestType, int requestId, String accountId, String conversationId, String details) {
        enqueue(requestType, requestId, accountId, conversationId, details);
    }

    /**
     * Enqueue a request
     *
     * @param requestType    RequestType.LONG - times out after 40 seconds,
     *                       RequestType.SHORT - times out after 15 seconds.
     * @param requestId      the request id
     * @param brandId        account id
     * @param conversationId the conversation id
     * @param details        details reported when the request times out
     */
    private void enqueue(int requestType, int requestId, String brandId, String conversationId, String details) {

        new StringBuilder("Adding message. requestId: ").append(requestId).append(" brandId: ").append(brandId)
                .append(" conversationId: ").append(conversationId);
        Logger.debug(TAG);

        Message message = Message.obtain();
        message.what = requestId;
        // Keeping the id in what lets removeFromQueue cancel by requestId.
        message.obj = new PendingRequest(brandId, conversationId, requestType, details);

        // LONG requests do not remove earlier messages, so enqueuing the same id twice makes both
        // time out. A requestType other than SHORT or LONG schedules nothing.
        if (requestType == RequestType.LONG) {
            messageQueue.sendMessageDelayed(message, 40000); // 40 seconds
        } else if (requestType == RequestType.SHORT) {

            // SHORT replaces any pending message with the same id, including a LONG one, so only
            // the latest timer fires.
            removeFromQueue(requestId);
            messageQueue.sendMessageDelayed(message, 15000); // 15 seconds
        }
    }

    /**
     * Remove a request from the queue.
     *
     * @param requestId the request id
     * @return the result of cancelling the queued messages
     */
    public final boolean removeFromQueue(int requestId) {
        "Remove message from queue. requestId: ".concat(String.valueOf(requestId));
        Logger.debug(TAG);
        // Cancels every pending message with this id, whatever its request type.
        return messageQueue.cancelMessages(requestId);
    }

    @Override
    public final void handleMessage(Message msg) {

        int requestId = msg.what;
        // Only enqueue posts to this queue, so obj is always a PendingRequest.
        PendingRequest pendingRequest = (PendingRequest) msg.obj;

        new StringBuilder("Timeout expired on messages. Set state to Error. requestId: ").append(requestId)
                .append(" brandId: ").append(pendingRequest.brandId).append(" conversationId: ").append(pendingRequest.conversationId);
        Logger.debug(TAG);
        // Only LONG timeouts report an error, with details as the second argument. Both types
        // report a state change, and the error comes first.
        if (pendingRequest.requestType == RequestType.LONG) {
            listener.onConversationError(pendingRequest.brandId, pendingRequest.details, pendingRequest.conversationId);
        }
        listener.onConversationStateChanged(pendingRequest.brandId);
    }

    static final class PendingRequest {
        String brandId;
        String conversationId;
        int requestType;
        String details;

        public PendingRequest(String brandId, String conversationId, int requestType, String details) {
            this.brandId = brandId;
            this.conversationId = conversationId;
            this.requestType = requestType;
            this.details = details;
        }
    }

    /**
     * Class for different types of requests
     */
    public static final class RequestType {
        public static final int SHORT = 1;
        public static final int LONG = 2;

        protected RequestType() {
        }
    }
}
