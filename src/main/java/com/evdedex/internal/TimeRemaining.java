/*
 * Splits a remaining duration in milliseconds into days, hours and minutes, adding one minute
 * first, and carries them through a Parcel.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Class used to hold the TTR time, split to days, hours and minutes
 */

public final class TimeRemaining implements Parcelable {

    public final int days;
    public final int hours;
    public final int minutes;
    private long millis;

    public TimeRemaining(long millis) {
        this.millis = millis;

        // Because the conversions truncate, the added minute rounds a partial minute up: 61,000 ms
        // becomes 121,000 ms and so 2 minutes.
        long time = millis + 1000 * 60; // one minute is added before splitting
        days = (int) TimeUnit.MILLISECONDS.toDays(time);
        hours = (int) (TimeUnit.MILLISECONDS.toHours(time) - days * 24);
        // For 90 minutes (5,400,000 ms) the time becomes 91 minutes, giving 0 days, 1 hour and 31
        // minutes; for 25 hours it gives 1 day, 1 hour and 1 minute.
        minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.MILLISECONDS.toHours(time) * 60);
    }

    /**
     * Fields are read in the order writeToParcel writes them: days, hours, minutes, then millis.
     */
    protected TimeRemaining(Parcel in) {
        days = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
        millis = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        // A Long is equal when it matches the raw millis; any other object falls back to identity
        // comparison.
        if (o instanceof Long) {
            return millis == ((Long) o).longValue();
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeLong(millis);
    }

    @Override
    public String toString() {
        return "" + days + " : " + hours + " : " + minutes;
    }

    public static final Parcelable.Creator<TimeRemaining> CREATOR = new Parcelable.Creator<TimeRemaining>() {
        @Override
        public TimeRemaining createFromParcel(Parcel in) {
            return new TimeRemaining(in);
        }

        @Override
        public TimeRemaining[] newArray(int size) {
            return new TimeRemaining[size];
        }
    };
}
