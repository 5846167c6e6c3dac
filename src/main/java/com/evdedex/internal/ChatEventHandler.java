/*
 * Handles pushed conversation events. parse turns the JSON into a MessageResponse. handle finds
 * the conversation for the event's dialog id and passes it to dispatchEvent, which branches on the
 * event type. Accept-status events update sent status, chat-state events broadcast typing, and
 * content and rich-content events become ChatMessage2 objects that are saved through formManager.
 * Messages from other participants are then acknowledged with a StatusUpdateCommand. All work goes
 * through the ConversationController given to the constructor, which must be set before handle
 * runs.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evdedex.internal.ChatMessage2.MessageState;
import com.evdedex.internal.ChatMessage2.MessageType;
import com.evdedex.internal.Event.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle incoming response.
 */
public class ChatEventHandler extends Response2 {
    private static final String TAG = "dcw";
    /**
     * Holds the stores, form manager, registries and broadcaster used by every method here; it is
     * set only by the constructor.
     */
    ConversationController connection;

    @Override
    public final String getMessageType() {
        return ".ams.ms.OnlineEventDistribution";
    }

    @Override
    public final Object parse(JSONObject json) throws JSONException {
        // Delegates to parseEvent, so an unparseable payload comes back as null instead of a
        // thrown JSONException.
        return parseEvent(json);
    }

    @Override
    public final boolean handle(Object response){
        // Expects the non-null MessageResponse produced by parse.
        final LastContentEvent message = ((MessageResponse) response).message;

        final String dialogId = message.dialogId;
        // The conversation model supplies the targetId and brandId that dispatchEvent needs
        // alongside the dialog id.
        final ConversationModel conversationModel = connection.conversationStore.getConversation(dialogId);

        // On a store miss the conversation is queried and dispatch happens in the result callback;
        // if the query yields null, the event is dropped with no further action.
        if (conversationModel == null) {
            connection.conversationStore.queryConversation(dialogId).setResultCallback(new Callback3.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    final ConversationModel conversation = (ConversationModel) result;

                    if (conversation != null)
                        dispatchEvent(connection, message, conversation.targetId, conversation.brandId, dialogId);
                }
            }).execute();
        }
        else {
            dispatchEvent(connection, message, conversationModel.targetId, conversationModel.brandId, dialogId);

        }

        // Returns true in every branch, including when the event is dropped for lack of a
        // conversation.
        return true;
    }

    public ChatEventHandler(ConversationController connection) {
        this.connection = connection;
    }

    /**
     * A JSONException is caught and traced, and null is returned in place of a response.
     */
    private static MessageResponse parseEvent(JSONObject json) throws JSONException {
        MessageResponse response = null;
        try {
            response = new MessageResponse(json);
        } catch (JSONException e) {
            e.getMessage();
            Logger.trace(TAG);
        }

        return response;
    }

    /***
     * Extracts URLs from a piece of text.
     *
     * @param text
     *            - the String containing the URLs to extract.
     * @return An array of Strings containing all URLs that could be extracted.
     */
    private static String[] extractUrls(String text) {
        // Splits on whitespace runs and keeps each token that URLUtil.isValidUrl accepts;
        // dispatchEvent only tests whether the result is non-empty.
        List<String> urls = new ArrayList<String>();
        // Leading whitespace gives an empty first token, which isValidUrl rejects, so it adds
        // nothing.
        String[] strings = text.split("\\s+");

        for (int a = 0; a < strings.length; a++)
            if (URLUtil.isValidUrl(strings[a]))
                urls.add(strings[a]);

        return urls.toArray(new String[urls.size()]);
    }

    /**
     * Records the server sequence, then acts by event type; conversationId is the dialog id passed
     * in from handle.
     */
    final void dispatchEvent(final ConversationController controller, final LastContentEvent message, final String targetId, final String brandId, final String conversationId) {
        final int currMsgSequence = message.sequence;
        final String eventOriginatorId = message.originatorId;
        final Event.EventType eventType = message.event.type;

        // A sequence of -1 is never stored, and typing events never advance it: sequence 42 on an
        // AcceptStatusEvent stores 42, while 42 on a ChatStateEvent stores nothing.
        if (currMsgSequence != -1 && eventType != null && eventType != EventType.ChatStateEvent)
            controller.conversationStore.updateLastServerSequence(conversationId, currMsgSequence);
        // The consumer token is compared with the originator id below to tell this consumer's own
        // echoed events from those of other participants.
        String consumerToken = controller.resolveToken(targetId);
        // Null types return here; the check above already skipped them, so they have no effect at
        // all.
        if (eventType == null)
            return;

        switch (eventType) {
            case AcceptStatusEvent:
                Logger.debug(TAG, String.format("Got status from agent (on messages sent from the consumer). State %s sequenceList length: %s", message.event.status, Arrays.toString(message.event.sequenceList)));
                // Passes the acknowledged sequence list and its status to formManager for messages
                // the consumer sent.
                controller.formManager.updateSentStatus(message.event.sequenceList, message.event.status, targetId, conversationId);
                break;

            case ChatStateEvent:
                if (!eventOriginatorId.equals(consumerToken)) { // ignoring our own typing indication
                    boolean isTyping;
                    // Only COMPOSING counts as typing; every other chat state reports not typing.
                    switch (message.event.chatState) {
                        case COMPOSING:
                            isTyping = true;
                            break;
                        default:
                            isTyping = false;
                    }
                    // The same flag goes to both the "agent_typing" broadcast and
                    // eventBroadcaster.onEnabled.
                    Bundle extras = new Bundle();
                    extras.putBoolean("is_typing", isTyping);
                    Broadcaster.sendBroadcastWithExtras("agent_typing", extras);
                    controller.eventBroadcaster.onEnabled(isTyping);
                }
                break;

            case ContentEvent: {
                Logger.debug(TAG, "New ContentEvent. messageServerSequence = " + currMsgSequence);
                ContentItem content = message.event.content != null ? message.event.content : null;
                // Only TEXT content with empty text is rejected here; other kinds pass even
                // without text. Rejection returns before any save or acknowledgement.
                if (content == null || (content.getKind() == ContentItem.ContentKind.TEXT && TextUtils.isEmpty(content.getText()))) {
                    Logger.warn(TAG, "handleResponse: received a text message with no text");
                    return;
                }
                // This brand offset is added to the server timestamp in createMessage to build the
                // message time.
                final long timeOffset = controller.brandStore.getClockOffset(brandId);
                final ContentType resolvedContentType = ContentType.fromString(message.event.contentType);
                MessageType messageType;
                MessageState messageState;
                // An event from this consumer gets a consumer message type and state SENT;
                // anything else is RECEIVED.
                if (eventOriginatorId.equals(consumerToken)) {
                    messageType = MessageType.fromConsumerType(resolvedContentType);
                    messageState = MessageState.SENT;
                } else {
                    // A participant in the CONTROLLER role yields CONTROLLER_SYSTEM whatever the
                    // content type is.
                    if (message.originatorMetadata != null && message.originatorMetadata.role == Participants.ParticipantRole.CONTROLLER)
                        messageType = MessageType.CONTROLLER_SYSTEM;
                    else
                        messageType = MessageType.fromAgentType(resolvedContentType);
                    messageState = MessageState.RECEIVED;
                }

                // Only CONSUMER, CONSUMER_MASKED and AGENT have URL variants. For example, AGENT
                // text with one valid URL token becomes AGENT_URL, while CONTROLLER_SYSTEM stays
                // unchanged.
                if ((messageType == MessageType.CONSUMER || messageType == MessageType.CONSUMER_MASKED || messageType == MessageType.AGENT) && extractUrls(content.getText()).length > 0) {
                    if (messageType == MessageType.CONSUMER)
                        messageType = MessageType.CONSUMER_URL;
                    else if (messageType == MessageType.CONSUMER_MASKED)
                        messageType = MessageType.CONSUMER_URL_MASKED;
                    else if (messageType == MessageType.AGENT)
                        messageType = MessageType.AGENT_URL;
                }

                // The event id becomes the message id, and the sequence is stored on the message.
                final ChatMessage2 chatMessage = createMessage(message, conversationId, currMsgSequence, eventOriginatorId, content.getText(), timeOffset, messageType, resolvedContentType, messageState, message.eventId);
                Logger.debug(TAG, "Received new message. message = " + chatMessage);
                notifyMessageReceived(chatMessage, targetId, eventOriginatorId, conversationId, message, timeOffset, content);

                // Acknowledges the sequence so the server sees the message as received.
                if (!eventOriginatorId.equals(consumerToken)) //sending that we received the message (only if it is not an echo)
                    sendSequenceUpdate(targetId, brandId, conversationId, currMsgSequence);
                break;
            }

            // Rich content is always typed AGENT_STRUCTURED_CONTENT with text_structured_content,
            // even when the consumer sent it; only the state depends on the originator.
            case RichContentEvent: {
                ContentItem content = message.event.content != null ? message.event.content : null;
                // Mirrors the ContentEvent check, but rejects empty text only for
                // STRUCTURED_CONTENT items.
                if (content == null || (content.getKind() == ContentItem.ContentKind.STRUCTURED_CONTENT && TextUtils.isEmpty(content.getText()))) {
                    Logger.warn(TAG, "handleResponse: received a text message with no text");
                    return;
                }
                final long timeOffset = controller.brandStore.getClockOffset(brandId);
                final ContentType resolvedContentType = ContentType.text_structured_content;
                MessageType messageType = MessageType.AGENT_STRUCTURED_CONTENT;
                MessageState messageState = eventOriginatorId.equals(consumerToken) ? MessageState.SENT : MessageState.RECEIVED;

                final ChatMessage2 chatMessage = createMessage(message, conversationId, currMsgSequence, eventOriginatorId, content.getText(), timeOffset, messageType, resolvedContentType, messageState, message.eventId);
                Logger.debug(TAG, "Received new message. message = " + chatMessage);
                notifyMessageReceived(chatMessage, targetId, eventOriginatorId, conversationId, message, timeOffset, content);

                if (!eventOriginatorId.equals(consumerToken)) //sending that we received the message (only if it is not an echo)
                    sendSequenceUpdate(targetId, brandId, conversationId, currMsgSequence);
                break;
            }
            default:
        }
    }

    /**
     * The timestamp is serverTimestamp plus accountOffset; for example 1,000,000 + 250 gives
     * 1,000,250. The encryption version is always VALUE_ONE.
     */
    private static ChatMessage2 createMessage(LastContentEvent update, String conversationId, int messageServerSequence, String from, String body, long accountOffset, MessageType messageType, ContentType resolvedContentType, MessageState messageState, String messageId) {
        return new ChatMessage2(from, body, update.serverTimestamp + accountOffset, conversationId, messageId, messageType, messageState, messageServerSequence, resolvedContentType.value, EncryptionVersion.VALUE_ONE);
    }

    private void sendSequenceUpdate(String conversationTargetId, String brandId, String conversationId, int messageServerSequence) {
        // Uses the brand's socket URL from brandRegistry and runs the command at once; it is only
        // called for events from other participants.
        StatusUpdateCommand statusUpdateCommand = new StatusUpdateCommand(connection.brandRegistry.getSocketUrl(brandId), conversationTargetId, conversationId, messageServerSequence);
        statusUpdateCommand.execute();
    }

    private void notifyMessageReceived(final ChatMessage2 chatMessage, final String targetId, String eventOriginatorId, final String conversationId, LastContentEvent update, long accountOffset, final ContentItem hostedFile) {
        // Requires an active conversation for targetId; the assigned-agent match only changes the
        // log text.
        String assignedAgent = connection.conversationStore.getActiveConversation(targetId).assignedAgentId;
        boolean isAssignedAgent = TextUtils.equals(eventOriginatorId, assignedAgent);
        Logger.debug(TAG, "Received new message from " + (isAssignedAgent ? "assigned agent" : " someone else / myself in a different device") + ", conversation: " + conversationId + ", event id : " + chatMessage.eventId + ", sequence: " + chatMessage.serverSequence + " time: " + (update.serverTimestamp + accountOffset));

        // saveMessage yields the stored row id as a Long. Only after a successful save does the
        // content kind decide the follow-up: hosted files, forms and form submissions each get
        // their own handling.
        connection.formManager.saveMessage(targetId, chatMessage, true).setResultCallback(new Callback3.ResultCallback() {
            @Override
            public void onResult(Object result) {
                final long fileId = (Long) result;
                // A result of -1 means nothing was stored, so the file and form handling is
                // skipped.
                if (fileId == -1) {
                    Logger.trace(TAG);
                } else {
                    if (hostedFile.getKind() == ContentItem.ContentKind.HOSTED_FILE)
                        connection.formManager.saveFileMessage(fileId, "OnlineEvent", (HostedFileMessage) hostedFile, targetId, true);
                    else if (hostedFile.getKind() == ContentItem.ContentKind.FORM) {
                        ButtonContent buttonContent = (ButtonContent) hostedFile;
                        // The brand id is read again from conversationStore by conversationId, so
                        // that conversation must be present in the store when the callback runs.
                        FormData data = new FormData(conversationId, buttonContent.invitationId, buttonContent.formId, buttonContent.title,
                                connection.brandRegistry.getTokenizer(connection.conversationStore.getConversation(conversationId).brandId),
                                connection.conversationStore.getConversation(conversationId).brandId,
                                chatMessage.serverSequence, chatMessage.eventId);

                        // Caches the form under its invitation id so that a later FORM_SUBMISSION
                        // for the same invitation can find it.
                        connection.formManager.cache.addForm(buttonContent.invitationId, data);
                    } else if (hostedFile.getKind() == ContentItem.ContentKind.FORM_SUBMISSION) {
                        FormSubmitContent submitted = (FormSubmitContent) hostedFile;
                        FormData data = connection.formManager.cache.getForm(submitted.invitationId);
                        // A submission whose invitation was never cached by an earlier FORM event
                        // is ignored.
                        if (data != null) {
                            connection.formManager.cache.markSubmitted(submitted.invitationId, submitted.submissionId);
                            MessageType messageType = MessageType.AGENT_FORM;
                            // Marks the form's invitation in its conversation as SUBMITTED after
                            // the cache records the submission id.
                            connection.updatePciState(data.invitationId, data.conversationId,
                                    MessageState.SUBMITTED);
                        }
                    } else {
                        Logger.trace(TAG);
                    }
                }
            }
        }).execute();
    }
}
