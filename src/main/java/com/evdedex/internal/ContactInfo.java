/*
 * Carries three nullable strings across a Parcel. The creator rebuilds an instance through the
 * protected constructor, which reads the values back in the same order writeToParcel writes them.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable holder of up to three contact values.
 */
public final class ContactInfo implements Parcelable {

    public String primaryValue;
    public String secondaryValue;
    public String tertiaryValue;

    public ContactInfo() {
    }

    protected ContactInfo(Parcel in) {

        primaryValue = in.readString();
        secondaryValue = in.readString();
        tertiaryValue = in.readString();
    }

    public final boolean hasContactInfo() {

        // Only the first two values count, so an instance holding only tertiaryValue reports no
        // contact info.
        return !TextUtils.isEmpty(primaryValue) || !TextUtils.isEmpty(secondaryValue);
    }

    @Override
    public final int describeContents() {

        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // This order must match the reads in the Parcel constructor, or values land in the wrong
        // fields.
        dest.writeString(primaryValue);
        dest.writeString(secondaryValue);
        dest.writeString(tertiaryValue);
    }

    public final static Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        public final ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        public final ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
