package com.evdedex.coapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evdedex.internal.AvatarBitmaps;
import androidx.appcompat.widget.AppCompatImageView;
import com.evdedex.internal.CoAppLog;

/**
 * An image view that shows its bitmap transformed into a round bitmap.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private static final String logTag = CoAppLog.tagFor(RoundCornerImageView.class);
    private Bitmap bitmap;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the {@link Bitmap} to the view
     * @param bitmap the bitmap to show; nothing is set if it is null
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap == null) {
            CoAppLog.logNotice(logTag, "No image supplied in setImage()");
            return;
        }

        // The circle version is stored, so getBitmap returns the transformed bitmap, not the
        // argument.
        this.bitmap = AvatarBitmaps.toCircleBitmap(getContext(), bitmap);
        setImageBitmap(this.bitmap);
    }

    /**
     * Uses {@link AvatarBitmaps#decodeResource} in order to get an image from a drawable
     * @param resource id to the resource (e.g. R.drawable.image)
     *
     */
    public final void setImage(int resource) {

        // Negative ids are ignored and leave the current image in place.
        if (resource < 0) {
            return;
        }

        switch (resource) {
            case -1:
                // don't set anything
                break;
            default:
                setImage(AvatarBitmaps.decodeResource(getResources(), resource));
        }
    }

    /**
     * sets a {@link Drawable} to the image
     * @param drawable the {@link Drawable}
     */
    public final void setImage(Drawable drawable) {
        if (drawable == null) return;
        // If conversion throws, the error is printed and the image is left unchanged.
        try {
            setImage(AvatarBitmaps.drawableToBitmap(drawable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null until a non-null bitmap has been set.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }


}
