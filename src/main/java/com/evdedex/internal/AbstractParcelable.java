/*
 * Base for the map option classes sent as Parcelables over binder calls; describeContents()
 * reports 0, meaning no file descriptors in the parcel.
 */
package com.evdedex.internal;

import android.os.Parcelable;

/**
 * Base of the map option classes sent over binder calls; subclasses write their own fields.
 */
public abstract class AbstractParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
