/*
 * Holds a conversation id, an optional close reason and a free-form data string. It writes them to
 * a Parcel in a fixed order so they can travel in an intent extra and be rebuilt through CREATOR.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation event told to the host app (EventListener.onMessage / onMessageRemoved, intent
 * extra LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA): the conversation id and, once it is
 * closed, why.
 */
public class ConsumerMessage implements Parcelable {
    public String conversationId;
    public CloseReason closeReason;
    public String data;

    public ConsumerMessage(String conversationId) {
        this.conversationId = conversationId;
    }

    protected ConsumerMessage(Parcel in) {
        conversationId = in.readString();
        // The close reason travels as its enum ordinal, with -1 meaning none, which reads back as
        // null. Reordering the CloseReason constants would change which reason an ordinal maps to.
        int reason = in.readInt();
        closeReason = reason < 0 ? null : CloseReason.values()[reason];
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeInt(closeReason == null ? -1 : closeReason.ordinal());
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConsumerMessage> CREATOR = new Creator<ConsumerMessage>() {
        @Override
        public ConsumerMessage createFromParcel(Parcel in) {
            return new ConsumerMessage(in);
        }

        @Override
        public ConsumerMessage[] newArray(int size) {
            return new ConsumerMessage[size];
        }
    };

    @Override
    public String toString() {
        // data is left out of the text.
        return "ConsumerMessage{conversationId=" + conversationId + ", closeReason=" + closeReason + "}";
    }
}
