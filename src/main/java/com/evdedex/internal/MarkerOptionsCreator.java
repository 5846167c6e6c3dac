/*
 * Rebuilds MarkerOptions from a parcel. beginHeader gives the end offset, each field header
 * selects one reader, and finishHeader closes the object at that end. Fields may come in any
 * order, and a repeated field keeps its last value.
 */
package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reads MarkerOptions written by MarkerOptions.writeToParcel (field ids 2 to 15); unknown fields
 * are skipped and missing ones keep the defaults.
 */
public final class MarkerOptionsCreator implements Parcelable.Creator<MarkerOptions> {

    @Override
    public final MarkerOptions createFromParcel(Parcel parcel) {
        int end = ParcelReader.beginHeader(parcel);
        LatLng position = null;
        String title = null;
        String snippet = null;
        IBinder icon = null;
        // Defaults used when a field is absent: anchor at (0.5, 1.0), info window anchor at (0.5,
        // 0.0), alpha 1, visible, not draggable or flat, no rotation and z-index 0.
        float anchorU = 0.5F;
        float anchorV = 1.0F;
        boolean draggable = false;
        boolean visible = true;
        boolean flat = false;
        float rotation = 0.0F;
        float infoWindowAnchorU = 0.5F;
        float infoWindowAnchorV = 0.0F;
        float alpha = 1.0F;
        float zIndex = 0.0F;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header are the field id. A header whose low half is 3 is read
            // as the title, and the whole header is passed to the reader.
            switch (header & 0xFFFF) {
                case 2: position = ParcelReader.readParcelable(parcel, header, LatLng.CREATOR); break;
                case 3: title = ParcelReader.readString(parcel, header); break;
                case 4: snippet = ParcelReader.readString(parcel, header); break;
                case 5: icon = ParcelReader.readBinder(parcel, header); break;
                case 6: anchorU = ParcelReader.readFloat(parcel, header); break;
                case 7: anchorV = ParcelReader.readFloat(parcel, header); break;
                case 8: draggable = ParcelReader.readBoolean(parcel, header); break;
                case 9: visible = ParcelReader.readBoolean(parcel, header); break;
                case 10: flat = ParcelReader.readBoolean(parcel, header); break;
                case 11: rotation = ParcelReader.readFloat(parcel, header); break;
                case 12: infoWindowAnchorU = ParcelReader.readFloat(parcel, header); break;
                case 13: infoWindowAnchorV = ParcelReader.readFloat(parcel, header); break;
                case 14: alpha = ParcelReader.readFloat(parcel, header); break;
                case 15: zIndex = ParcelReader.readFloat(parcel, header); break;
                // Unknown ids are skipped through their header, so a parcel with extra field ids
                // still parses.
                default: ParcelReader.skipField(parcel, header); break;
            }
        }
        // Called with the end offset from beginHeader, after the loop has read up to it.
        ParcelReader.finishHeader(parcel, end);
        return new MarkerOptions(position, title, snippet, icon, anchorU, anchorV, draggable, visible,
                flat, rotation, infoWindowAnchorU, infoWindowAnchorV, alpha, zIndex);
    }

    @Override
    public final MarkerOptions[] newArray(int size) {
        return new MarkerOptions[size];
    }
}
