/*
 * Pairs a chat message with its sender's profile image and an optional file attachment for
 * display. Items come from a database cursor, where stored ordinals and encryption flags are
 * turned back into a message, or from factory methods that build local placeholder rows such as
 * the unread counter and the loading row. compareWith decides ordering and duplicate detection
 * between items.
 */
package com.evdedex.internal;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

public final class ChatItem {

    public BaseElement decorations;

    public ChatMessage2 message;
    public FileInfo fileInfo;

    public String profileImage;

    public ChatItem(ChatMessage2 message, String profile, FileInfo fileInfo) {
        this.message = message;
        this.profileImage = profile;
        this.fileInfo = fileInfo;
    }

    /**
     * Expects a cursor positioned on a row holding the message columns; the file columns are
     * optional, and fileInfo stays null when the relatedMessageRowID column is absent.
     */
    public ChatItem(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndex("_id"));
        String orgId = cursor.getString(cursor.getColumnIndex("originatorId"));
        String text = cursor.getString(cursor.getColumnIndex("text"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        int messageTypeIndex = cursor.getInt(cursor.getColumnIndex("type"));
        // type and status are stored as enum ordinals, so reordering ChatMessage2.MessageType or
        // MessageState would change the meaning of rows already saved.
        ChatMessage2.MessageType messageType = ChatMessage2.MessageType.values()[messageTypeIndex];
        int statusIndex = cursor.getInt(cursor.getColumnIndex("status"));
        com.evdedex.internal.ChatMessage2.MessageState state = com.evdedex.internal.ChatMessage2.MessageState.values()[statusIndex];
        String convID = cursor.getString(cursor.getColumnIndex("convID"));
        String feId = cursor.getString(cursor.getColumnIndex("eventId"));
        int sequenceId = cursor.getInt(cursor.getColumnIndex("serverSequence"));

        // Stored encryption flags are mapped through EncryptionVersion.valueAt before use. The message
        // and the user each carry their own version.
        int message_encryptedVer = EncryptionVersion.valueAt(cursor.getInt(cursor.getColumnIndex("message_encryptVer")));
        int user_encryptedVer = EncryptionVersion.valueAt(cursor.getInt(cursor.getColumnIndex("user_encryptVer")));
        profileImage = cursor.getString(cursor.getColumnIndex("profileImage"));
        // Only the profile image is decrypted here, by the user's version; the message's version
        // is handed to the message itself.
        profileImage = FieldCrypto.decryptIfEncrypted(user_encryptedVer, profileImage);

        message = new ChatMessage2(orgId, text, timestamp, convID, feId, messageType, state, message_encryptedVer);

        message.serverSequence = sequenceId;
        message.localId = localId;
        fileInfo = FileInfo.fromCursor(cursor);
    }

    /**
     * Returns 0 when both items count as the same message: equal eventIds (two null eventIds also
     * match), or a missing eventId on either side together with the same serverSequence and
     * conversation. Otherwise the later timestamp wins, e.g. 200 against 100 gives 1 and 100
     * against 200 gives -1; equal timestamps with different eventIds give -1 from either side.
     */
    public final int compareWith(ChatItem other) {
        boolean haveSameServerSequence = message.serverSequence == other.message.serverSequence;
        boolean sameConversation = TextUtils.equals(message.conversationId, other.message.conversationId);

        boolean isNoServerSeqN = TextUtils.isEmpty(message.eventId) || TextUtils.isEmpty(other.message.eventId);
        boolean eventIdsEqual = TextUtils.equals(message.eventId, other.message.eventId);
        boolean thisHaveHigherTimestamp = message.timestamp > other.message.timestamp;

        //if can't decide by sequence - decide by timestamp
        int result = 0;

        // eventId is a unique identifier for a message
        if (eventIdsEqual || (isNoServerSeqN  && haveSameServerSequence  && sameConversation)) {
            result = 0;
        }
        else if (thisHaveHigherTimestamp) {
            result = 1;
        }
        else {
            result = -1;
        }
        return result;
    }

    public static ChatItem createUnreadIndicator(Context context, int counter, long timestamp) {
        // The plural form is chosen by counter, and counter is then also the argument formatted
        // into that text.
        String countText = context.getResources().getQuantityString(AppResources.Plurals.lp_unread_message, counter);
        String text = String.format(countText, counter);

        com.evdedex.internal.ChatMessage2 message = new ChatMessage2(null, text, timestamp, "", "", ChatMessage2.MessageType.UNREAD_INDICATOR, ChatMessage2.MessageState.RECEIVED, EncryptionVersion.VALUE_ONE);
        // With an empty eventId, compareWith returns 0 against any other item with an empty
        // eventId, such as the loading item.
        message.serverSequence = -1;
        message.localId = -1;
        return new ChatItem(message, null, null);
    }

    public static ChatItem createLoadingItem(Context context, long timestamp, boolean showText) {
        String text = showText? context.getString(AppResources.Strings.lp_still_loading_message) : "";
        ChatMessage2 message = new ChatMessage2(null, text, timestamp, "", "", ChatMessage2.MessageType.LOADING, ChatMessage2.MessageState.RECEIVED, EncryptionVersion.VALUE_ONE);
        message.serverSequence = -1;
        message.localId = -1;
        return new ChatItem(message, null, null);
    }

    /**
     * Only the message text goes into the bundle; no other field is carried.
     */
    public static Bundle toBundle(ChatItem chatItem) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_MESSAGE_TEXT", chatItem.message.text);
        return bundle;
    }

}
