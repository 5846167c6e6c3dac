/*
 * Parcelable value holding a notification action's key, label, two PendingIntents and a category,
 * built through the nested Builder. Builder fields are copied once in build, so later changes to a
 * builder do not reach objects already built. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them (key, label, content intent, delete intent, category); changing
 * one order without the other shifts every later field.
 */
package com.evdedex.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationAction implements Parcelable {
    /**
     * Used by Parcel to recreate single instances and arrays through the parcel constructor.
     */
    public static final Creator<NotificationAction> CREATOR = new Creator() {
        @Override
        public NotificationAction createFromParcel(Parcel parcel) {
            return new NotificationAction(parcel);
        }

        @Override
        public NotificationAction[] newArray(int size) {
            return new NotificationAction[size];
        }
    };
    public String key;
    public String label;
    public PendingIntent contentIntent;
    public PendingIntent deleteIntent;
    public String category;

    private NotificationAction(NotificationAction.Builder builder) {
        this.key = builder.key;
        this.label = builder.label;
        this.contentIntent = builder.contentIntent;
        this.deleteIntent = builder.deleteIntent;
        this.category = builder.category;
    }

    protected NotificationAction(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
        this.contentIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.deleteIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.category = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeParcelable(this.contentIntent, flags);
        dest.writeParcelable(this.deleteIntent, flags);
        dest.writeString(this.category);
    }

    public static final class Builder {
        String key;
        String label;
        public PendingIntent contentIntent;
        public PendingIntent deleteIntent;
        public String category;

        /**
         * Label comes first and key second, the reverse of the field order; intents and category
         * are assigned directly on the builder before build.
         */
        public Builder(String label, String key) {
            this.key = key;
            this.label = label;
        }

        public final NotificationAction build() {
            return new NotificationAction(this);
        }
    }
}
