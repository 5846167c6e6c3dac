/*
 * execute is the entry point. It reads the consumer id, makes sure the target has a usable
 * conversation, and then branches on whether an eventId was given. Both branches end in
 * sendMessageIfConversationOpen, which reads the conversation again from the store instead of
 * using the one execute found. Subclasses change the published text by overriding
 * createPublishRequest, as SendUrlTask does.
 */
package com.evdedex.internal;

import java.util.ArrayList;

/**
 * Sends one consumer text message of a target. A new message gets a fresh eventId, is stored as
 * PENDING and is published once stored; a resend (constructed with the eventId of a stored
 * message) sets the stored message back to PENDING and publishes it again.
 * The publish request goes out at once while the target's conversation is OPEN and waits in the
 * conversation's list while it is PENDING. Without an open conversation a local PENDING one is
 * created and a new conversation is requested (NewConversationRequest sends the waiting requests
 * once the server has given the conversation its id).
 */
public class SendMessageTask {
    private static final String TAG = "SendMessageTask";

    protected ConversationController controller;
    protected String brandId;
    protected String targetId;
    protected MaskedMessage message;
    /**
     * Null for a new message until addMessageToDBAndSend assigns it; set by the second constructor
     * for a resend, and execute branches on it.
     */
    protected String eventId;
    /**
     * Filled only in execute, so createMessage depends on execute having run first.
     */
    protected String originatorId;

    public SendMessageTask(ConversationController controller, String targetId, String brandId, MaskedMessage message) {
        this.controller = controller;
        this.targetId = targetId;
        this.brandId = brandId;
        this.message = message;
    }

    public SendMessageTask(ConversationController controller, String eventId, String targetId, String brandId, MaskedMessage message) {
        this(controller, targetId, brandId, message);
        this.eventId = eventId;
    }

    public void execute() {
        // Read first, because both the stored message and its masked companion row take their
        // originatorId from this field.
        originatorId = controller.tokenStore.getConsumerId(brandId);
        ConversationModel conversation = controller.conversationStore.getConversation(targetId);
        // A CLOSE conversation is treated like a missing one. OPEN and PENDING conversations are
        // reused, including a PENDING one that is still waiting for the server's reply.
        if (conversation == null || conversation.state == DialogState.CLOSE) {
            conversation = requestNewConversation();
        }
        if (eventId != null) {
            Logger.d(TAG, "resending message eventId = " + eventId);
            ArrayList<String> eventIds = new ArrayList<>();
            eventIds.add(eventId);
            // Only this one stored message is reset to PENDING, under the conversation id found or
            // just created; for a new conversation that is still the local random id.
            controller.formManager.updateMessagesState(eventIds, brandId, conversation.conversationId, ChatMessage2.MessageState.PENDING);
            sendMessageIfConversationOpen();
        } else {
            addMessageToDBAndSend(conversation.conversationId, message);
        }
    }

    /**
     * Adds a local PENDING conversation for the target and asks the server for a new one; the
     * reply replaces the local id (NewConversationRequest).
     */
    protected ConversationModel requestNewConversation() {
        ConversationInfo info = new ConversationInfo();
        // A random local id that lets the conversation be stored and referenced until the server's
        // id replaces it.
        info.conversationId = UniqueIdGenerator.randomId();
        info.targetId = targetId;
        info.brandId = brandId;
        info.state = DialogState.PENDING;
        info.ttrType = TtrType.NORMAL;
        info.startTime = System.currentTimeMillis();
        // The conversation is stored before the request goes out, so it already exists when the
        // reply arrives to replace its id.
        ConversationModel conversation = controller.conversationStore.addNewConversation(info);
        Logger.d(TAG, "requesting a new conversation, local id = " + info.conversationId);
        SocketManager.getInstance().send(new NewConversationRequest(controller, targetId, brandId, info.conversationId));
        return conversation;
    }

    protected void sendMessageIfConversationOpen() {
        // Looked up again because the state may have moved since execute, for example from PENDING
        // to OPEN once the server replied.
        ConversationModel cm = controller.conversationStore.getConversation(targetId);
        if (cm == null) {
            Logger.w(TAG, "sendMessageIfConversationOpen: no conversation for " + targetId);
            return;
        }
        // Only OPEN sends at once and starts a timeout. PENDING queues a request with a null
        // conversation id and starts no timeout. In any other state nothing is sent and the stored
        // message stays PENDING.
        if (cm.state == DialogState.OPEN) {
            PublishEventRequest2 eventReq = createPublishRequest(controller, eventId, targetId, brandId, cm.conversationId);
            sendPublishRequest(cm.conversationId, eventReq);
        } else if (cm.state == DialogState.PENDING) {
            PublishEventRequest2 eventReq = createPublishRequest(controller, eventId, targetId, brandId, null);
            cm.details.addMessage(eventReq);
        }
    }

    /**
     * The stored text is dbMessage, while the published text is serverMessage (see
     * createPublishRequest), so the two can differ. The row uses the current eventId field, so
     * eventId has to be set before this is called.
     */
    protected ChatMessage2 createMessage(String conversationId, MaskedMessage message) {
        return new ChatMessage2(
                originatorId,
                message.dbMessage,
                System.currentTimeMillis(),
                conversationId,
                eventId,
                message.masked ? ChatMessage2.MessageType.CONSUMER_MASKED : ChatMessage2.MessageType.CONSUMER,
                ChatMessage2.MessageState.PENDING,
                EncryptionVersion.VALUE_ONE);
    }

    protected void addMessageToDBAndSend(String conversationId, MaskedMessage message) {
        // A fresh id replaces any previous value; it must come before createMessage, which reads
        // the field.
        eventId = UniqueIdGenerator.randomId();
        final ChatMessage2 chatMessage = createMessage(conversationId, message);
        controller.formManager
                .addMessage(targetId, chatMessage, true)
                .setSuccessListener(new Callback3.SuccessListener() {
                    @Override
                    public final void onSuccess(Object o) {
                        sendMessageIfConversationOpen();
                    }
                })
                .execute();
        // A masked message also gets a local SYSTEM_MASKED row holding the mask label, right
        // after the consumer's message.
        if (message.masked) {
            // This row gets its own random eventId because eventId is UNIQUE in the messages
            // table. Its RECEIVED state keeps it apart from the PENDING message being sent, and it
            // is added without waiting for the consumer row to be stored.
            ChatMessage2 maskedMessage = new ChatMessage2(chatMessage.originatorId, message.label, chatMessage.timestamp + 1,
                    chatMessage.conversationId, UniqueIdGenerator.randomId(), ChatMessage2.MessageType.SYSTEM_MASKED,
                    ChatMessage2.MessageState.RECEIVED, -3, ContentType.text_plain.mimeType, EncryptionVersion.VALUE_ONE);
            controller.formManager.addMessage(targetId, maskedMessage, true).execute();
        }
    }

    /**
     * The text published is the message as the server may see it (serverMessage).
     */
    protected PublishEventRequest2 createPublishRequest(ConversationController controller, String eventId, String targetId, String brandId, String conversationId) {
        PublishEventRequest2 request = new PublishEventRequest2(controller, eventId, targetId, brandId, conversationId);
        // Replaces whatever text the request would otherwise carry with serverMessage.
        request.setMessage(message.serverMessage);
        return request;
    }

    /**
     * Sends the request and watches it: without a reply in time the message is set to error
     * (MessageTimeoutQueue LONG).
     */
    protected void sendPublishRequest(String conversationId, PublishEventRequest2 request) {
        SocketManager.getInstance().send(request);
        // Enqueued right after the send with the same requestId and eventId, so a timeout can be
        // matched to this request and message.
        controller.formManager.timeoutQueue.enqueueRequest(MessageTimeoutQueue.RequestType.LONG, (int) request.requestId, brandId, conversationId, request.eventId);
    }
}
