/*
 * Plain chat message record built from stored fields; the constructor decrypts the text, and
 * callers set the remaining public fields directly.
 */
package com.evdedex.internal;

public class ChatMessage {

    private static final String TAG = "cum";

    public long localId;

    public String conversationId;

    public String eventId;

    public String originatorId;

    public long timestamp;

    public String text;

    /**
     * Defaults to plain text, and the constructor never changes it.
     */
    public String contentType = "text/plain";

    /**
     * Stays -1 until a caller assigns a server sequence, because the constructor leaves it
     * untouched.
     */
    public int serverSequence = -1;

    /**
     * localId, contentType and serverSequence are not set here and keep their defaults.
     */
    public ChatMessage(String originatorId, String text, long timestamp, String conversationId, final String eventId, int apiTranscript) {
        this.originatorId = originatorId;
        // apiTranscript is the encryption version the text was stored with; the field holds the
        // decrypted text.
        this.text = FieldCrypto.decryptIfEncrypted(apiTranscript, text);
        this.timestamp = timestamp;
        this.conversationId = conversationId;
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        // Multi-line dump for logs, with text, conversation, timestamp, event id, sequence and
        // originator each on its own line.
        return String.format("Message %s\nConversation id %s\nTimeStamp %s\nEventId %s\nServerSequence %s\nOriginatorId %s", text, conversationId, timestamp, eventId, serverSequence, originatorId);
    }
}
