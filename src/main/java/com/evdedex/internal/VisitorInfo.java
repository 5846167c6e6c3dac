/*
 * Carries an agent's names, avatar URL, employee id and id as a Parcelable. writeToParcel and the
 * Parcel constructor handle the six strings in the same order, and they must keep it: a Parcel
 * stores values by position, not by name.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The agent's details as told to the host app (EventListener.onVisitor, intent extra of
 * LP_ON_AGENT_DETAILS_CHANGED).
 */
public class VisitorInfo implements Parcelable {
    public String firstName;
    public String lastName;
    public String nickname;
    public String avatarUrl;
    public String employeeId;
    public String id;

    public VisitorInfo() {
    }

    protected VisitorInfo(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        employeeId = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(employeeId);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public static final Creator<VisitorInfo> CREATOR = new Creator<VisitorInfo>() {
        @Override
        public VisitorInfo createFromParcel(Parcel in) {
            return new VisitorInfo(in);
        }

        @Override
        public VisitorInfo[] newArray(int size) {
            return new VisitorInfo[size];
        }
    };

    @Override
    public String toString() {
        // employeeId and avatarUrl are left out of this text.
        return "VisitorInfo{" + firstName + " " + lastName + ", nickname=" + nickname + ", id=" + id + "}";
    }
}
