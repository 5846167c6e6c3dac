/*
 * Static helpers for optional values in binder calls. writeParcelable and readParcelable pair up
 * around a presence flag, so the reading side must call readParcelable with the matching creator
 * at the same position. writeEmpty writes the same 0 flag that a null value gets.
 */
package com.evdedex.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads the optional values of binder calls: a flag int (0 = null, 1 = present),
 * then the value.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /**
     * Interfaces carry no flag: a null value writes a null binder, which reads back as null.
     */
    public static void writeInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void writeEmpty(Parcel parcel) {
        parcel.writeInt(0);
    }
}
