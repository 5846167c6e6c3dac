/*
 * Callers open an object with beginHeader, which returns its end position. For each field they
 * read a header int and pass it to the matching read method or to skipField, then close with
 * finishHeader to check the cursor stopped exactly at the end. Every reader first consumes the
 * size through readSize, so the cursor lands on the value. The variable-length readers reset the
 * position to start plus size, so a value shorter than its declared size does not misalign the
 * next field.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads header-framed parcels: every field starts with an int whose low 16 bits are the field id
 * and whose high 16 bits are the size in bytes (0xFFFF: the size follows as its own int).
 */
public final class ParcelReader {
    /**
     * Field id the outer object header must carry; beginHeader rejects any other id.
     */
    private static final int OBJECT_HEADER = 20293;

    private ParcelReader() {
    }

    private static int readSize(Parcel parcel, int header) {
        // A high half of 0xFFFF marks an extended size held in the next int; any other high half
        // is the size itself. For example, header 0x00040003 gives size 4 for field 3.
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0xFFFF;
        }
        return parcel.readInt();
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int beginHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // The size is read before the id is checked, so start lies after both the header int and
        // any extended size int.
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches an int overflow from a huge size, and end > dataSize catches a size
        // that runs past the parcel.
        if (end < start || end > parcel.dataSize()) {
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readInt(Parcel parcel, int header) {
        // The declared size is read and ignored; the value is taken to be the four bytes of an
        // int.
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readLong();
    }

    public static float readFloat(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readFloat();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // A zero size stands for an absent value, which is returned as null without reading
        // anything.
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Jumping to start plus size skips any padding the writer left, whatever number of bytes
        // readString consumed.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Lets a caller pass over a field id it does not handle by moving past the field's
        // declared size.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void finishHeader(Parcel parcel, int end) {
        // Any position other than end throws, whether the cursor is short of it or past it.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }
}
