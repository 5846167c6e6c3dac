/*
 * For a value of unknown size, a writer calls beginHeader, writes the value, then calls
 * finishHeader with the returned start; ParcelReader later finds the size in the extended int.
 * Fixed-size values use a single header int with the size in its high half. Null strings, binders
 * and parcelables return early, so nothing is emitted for their id.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes header-framed parcels (the format ParcelReader reads): every field starts with an int
 * whose low 16 bits are the field id and whose high 16 bits are the size in bytes; 0xFFFF there
 * means the size follows as its own int, patched in once the field is written. Null values are
 * left out.
 */
public final class ParcelWriter {

    private ParcelWriter() {
    }

    /**
     * Starts a field of unknown size and returns the position its content starts at.
     */
    public static int beginHeader(Parcel parcel, int id) {
        // 0xFFFF in the high half plus a placeholder int reserve room for a size that is not known
        // until the value has been written.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Writes the size of the field begun at start.
     */
    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start minus 4 is the placeholder int. For example, a value spanning positions 108 to 124
        // writes 16 there, then the cursor returns to 124 for the next field.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static void writeFixedHeader(Parcel parcel, int id, int size) {
        // The size and the id only stay in separate halves when both fit in 16 bits; float and
        // boolean both pass a size of 4.
        parcel.writeInt((size << 16) | id);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        finishHeader(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value) {
        if (value == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeStrongBinder(value);
        finishHeader(parcel, start);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        writeFixedHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeFixedHeader(parcel, id, 4);
        // A boolean travels as a 4-byte int, 1 or 0, which matches the non-zero test in
        // ParcelReader.readBoolean.
        parcel.writeInt(value ? 1 : 0);
    }
}
