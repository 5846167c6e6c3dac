/*
 * Extends the base chat message with a message type and delivery state, and derives the text to
 * show from the type. Form invitations carry JSON whose title is shown, structured content becomes
 * a generic label in previews and an empty string in full text, and other types show their raw
 * text. The nested enums map content types to message types, group types into agent,
 * consumer-masked, system and image sets, and define which state changes are allowed.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessage2 extends ChatMessage
{

    public MessageType messageType;

    public com.evdedex.internal.ChatMessage2.MessageState messageState;

    public ChatMessage2(String orgId, String text, long timestamp, String conversationId, String eventId, MessageType messageType,
                        com.evdedex.internal.ChatMessage2.MessageState state, int messageEncryption) {
        super(orgId, text, timestamp, conversationId, eventId, messageEncryption);
        this.messageType = messageType;
        this.messageState = state;
    }

    public ChatMessage2(String orgId, String text, long timestamp, String conversationId, String eventId, MessageType messageType,
                        com.evdedex.internal.ChatMessage2.MessageState state, int serverSequence, String contentType,
                        int messageEncryption) {

        // Delegates to the basic constructor, then sets contentType and serverSequence on top.
        this(orgId, text, timestamp, conversationId, eventId, messageType, state, messageEncryption);
        this.contentType = contentType;
        this.serverSequence = serverSequence;
    }

    /** Verifies if a message is of type system resolved and if its NOT SEND by the user
     *
     * @param userId - the id of the user
     * @return <b>true</b> if the type is "<code>SYSTEM_RESOLVED</code>"
     * and not sent from the user
     */
    public final boolean isSystemResolvedFor(String userId) {
        // A null originatorId and a null userId are equal under TextUtils.equals, so such a
        // message does not count as resolved for that user.
        return (messageType == MessageType.SYSTEM_RESOLVED
                    &&
                !TextUtils.equals(originatorId, userId));
    }

    @Override
    public final String toString() {
        return "[" + super.toString() + "\nMessageType " +  messageType +
                "\nMessageState " + messageState + "]";
    }

    public final String getPreviewText() {
        String result;
        switch (messageType) {
            case AGENT_FORM:
                // The JSONObject constructor throws JSONException on malformed text and getString
                // throws it on a missing title, so either case falls back to the raw text.
                try {
                    JSONObject json = new JSONObject(text);
                    result = json.getString("title");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    result = text;
                }
                break;
            case AGENT_STRUCTURED_CONTENT:
                // Structured content shows the localized new-message label, read through the app
                // context held by SdkCore.instance.
                result = SdkCore.instance.appContext.getString(AppResources.Strings.lp_new_message);
                break;
            default:
                result = text;
        }
        return result;
    }

    public final String getFullText() {
        String result;
        switch (messageType) {
            case AGENT_FORM:
                try {
                    JSONObject json = new JSONObject(text);
                    result = json.getString("title");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    result = text;
                }
                break;
            case AGENT_STRUCTURED_CONTENT:
                // Unlike getPreviewText, structured content yields an empty string here.
                result = "";
                break;
            default:
                result = text;
        }
        return result;
    }

    /**
     * ChatItem restores stored types with values()[ordinal], so the position of each constant is
     * part of the saved data.
     */
    public static enum MessageType {
        SYSTEM_RESOLVED,
        AGENT,
        CONSUMER,
        CONSUMER_MASKED,
        LOADING,
        BRAND,
        CONSUMER_IMAGE, CONSUMER_IMAGE_MASKED,
        CONSUMER_URL, CONSUMER_URL_MASKED, AGENT_URL,
        SYSTEM_MASKED, UNREAD_INDICATOR,
        CONSUMER_FORM, AGENT_FORM,
        AGENT_STRUCTURED_CONTENT,
        CONTROLLER_SYSTEM;

        public static MessageType fromConsumerType(ContentType type) {
            // Only hosted files and secure form submissions get special types; any other content
            // type becomes a plain consumer message.
            switch (type) {
                case hosted_file:
                    return CONSUMER_IMAGE;
                case forms_secure_submission:
                    return CONSUMER_FORM;
                default:
                    return CONSUMER;
            }
        }
        public static MessageType fromAgentType(ContentType type) {
            switch (type) {
                case forms_secure_invitation:
                    return AGENT_FORM;
                default:
                    return AGENT;
            }
        }
        public static boolean isAgentType(MessageType type) {
            return type == AGENT || type == AGENT_URL || type == AGENT_FORM || type == AGENT_STRUCTURED_CONTENT;
        }
        public static boolean isConsumerMasked(MessageType type) {
            return type == CONSUMER_MASKED || type == CONSUMER_IMAGE_MASKED || type == CONSUMER_URL_MASKED;
        }
        public static boolean isSystemType(MessageType type) {
            return type == SYSTEM_RESOLVED || type == SYSTEM_MASKED || type == BRAND;
        }
        public static boolean isImageType(MessageType type) {
            return type == CONSUMER_IMAGE || type == CONSUMER_IMAGE_MASKED;
        }
    }


    /**
     * Order matters twice: canTransition compares ordinals, and ChatItem reads stored states by
     * ordinal.
     */
    public static enum MessageState {
        PENDING,  // position: 0
        SENT,     // 1
        RECEIVED, // 2
        READ,     // 3
        ERROR,    // 4
        QUEUED,
        VIEWED,
        SUBMITTED,
        EXPIRED;

        /**
         * PENDING and ERROR may move to any state, QUEUED to anything but PENDING, and every other
         * state only forward by ordinal and never to QUEUED. E.g. SENT to READ (1 to 3) is
         * allowed, READ to SENT is not, READ to QUEUED is not despite the higher ordinal, and
         * RECEIVED to RECEIVED is not since the ordinal is not greater.
         */
        public static boolean canTransition(MessageState currentState, MessageState newState) {
            return
                (
                    currentState == PENDING
                    || currentState == ERROR
                    ||
                    (currentState == QUEUED
                        && newState != PENDING
                    )
                    ||
                    (newState.ordinal() > currentState.ordinal()
                        && newState != QUEUED
                    )
                );
        }

        public final boolean isReceived() {
            return this == RECEIVED;
        }
    }
}
