package com.evdedex.internal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Mobile Vision's detected barcode (the vision library is not served): the
 * decoded text and the box it was found in, in detector coordinates. Parcelable, so the QR screen
 * can return it in its result Intent.
 */
public class Barcode implements Parcelable {

    public String rawValue;
    private Rect boundingBox = new Rect();

    public Barcode() {
    }

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = new Rect(boundingBox);
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        boundingBox = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(rawValue);
        out.writeInt(boundingBox.left);
        out.writeInt(boundingBox.top);
        out.writeInt(boundingBox.right);
        out.writeInt(boundingBox.bottom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
