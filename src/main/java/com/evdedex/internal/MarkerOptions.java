package com.evdedex.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Marker settings that travel across a binder as a header-framed parcel of tagged fields.
 * writeToParcel writes fields 2 through 15 in order. The package-private constructor takes the
 * same values back, with the icon arriving as a raw binder. The field ids must match what the
 * reading side expects.
 */
public final class MarkerOptions extends AbstractParcelable {
    /**
     * Used by the parcel framework to rebuild instances through the package-private constructor.
     */
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new MarkerOptionsCreator();
    public LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;
    private boolean draggable;
    private boolean visible = true;
    private boolean flat = false;
    private float rotation = 0.0F;
    private float infoWindowAnchorU = 0.5F;
    private float infoWindowAnchorV = 0.0F;
    private float alpha = 1.0F;
    private float zIndex;

    public MarkerOptions() {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned start position is needed by finishHeader to record the total length.
        int start = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeParcelable(dest, 2, this.position, flags);
        ParcelWriter.writeString(dest, 3, this.title);
        ParcelWriter.writeString(dest, 4, this.snippet);
        // Only the icon's remote binder is sent; a missing icon is written as a null binder.
        ParcelWriter.writeBinder(dest, 5, this.icon == null ? null : this.icon.delegate.asBinder());
        ParcelWriter.writeFloat(dest, 6, this.anchorU);
        ParcelWriter.writeFloat(dest, 7, this.anchorV);
        ParcelWriter.writeBoolean(dest, 8, this.draggable);
        ParcelWriter.writeBoolean(dest, 9, this.visible);
        ParcelWriter.writeBoolean(dest, 10, this.flat);
        ParcelWriter.writeFloat(dest, 11, this.rotation);
        ParcelWriter.writeFloat(dest, 12, this.infoWindowAnchorU);
        ParcelWriter.writeFloat(dest, 13, this.infoWindowAnchorV);
        ParcelWriter.writeFloat(dest, 14, this.alpha);
        ParcelWriter.writeFloat(dest, 15, this.zIndex);
        // Closes the header so readers know where these fields end.
        ParcelWriter.finishHeader(dest, start);
    }

    /**
     * Takes each field in the same order as the field ids in writeToParcel.
     */
    MarkerOptions(LatLng position, String title, String snippet, IBinder icon, float anchorU,
            float anchorV, boolean draggable, boolean visible, boolean flat, float rotation,
            float infoWindowAnchorU, float infoWindowAnchorV, float alpha, float zIndex) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        // The raw binder is re-wrapped through asInterface and kept null when absent.
        this.icon = icon == null ? null : new BitmapDescriptor(ObjectWrapper.Stub.asInterface(icon));
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.draggable = draggable;
        this.visible = visible;
        this.flat = flat;
        this.rotation = rotation;
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.infoWindowAnchorV = infoWindowAnchorV;
        this.alpha = alpha;
        this.zIndex = zIndex;
    }
}
