/*
 * Parcelable creator that rebuilds a ParcelPayload from a header-framed parcel. It reads tagged
 * fields until the header's end position and dispatches on each tag's field id. Unknown ids are
 * skipped, so newer writers with extra fields still parse.
 */
package com.evdedex.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ItemCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        // Arrays are typed as ParcelPayload, matching what createFromParcel returns.
        return new ParcelPayload[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Returns the absolute position where this object's fields end, which bounds the loop
        // below.
        int end = ParcelReader.beginHeader(in);
        // Fields missing from the parcel keep these zero defaults.
        long id = 0;
        int itemId = 0;
        int storeCode = 0;
        int alt = 0;
        int page = 0;

        while (in.dataPosition() < end) {
            int temp = in.readInt();
            // The low 16 bits of the tag hold the field id; the full tag is passed on so the
            // reader can use the rest. For example, a tag whose low bits are 5 is read as the long
            // id.
            switch (0xffff & temp) {
                case 2:
                    itemId = ParcelReader.readInt(in, temp);
                    break;
                case 3:
                    storeCode = ParcelReader.readInt(in, temp);
                    break;
                case 4:
                    alt = ParcelReader.readInt(in, temp);
                    break;
                case 5:
                    id = ParcelReader.readLong(in, temp);
                    break;
                case 6:
                    page = ParcelReader.readInt(in, temp);
                    break;
                default:
                    // Skipping unknown fields keeps the read position aligned for the next tag.
                    ParcelReader.skipField(in, temp);
                    break;
            }
        }
        // Checks that reading stopped at the expected end position.
        ParcelReader.finishHeader(in, end);
        return new ParcelPayload(itemId, storeCode, alt, id, page);
    }
}
