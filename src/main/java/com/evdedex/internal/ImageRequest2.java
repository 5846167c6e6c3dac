/*
 * Collects the options of one image request through chained setters and turns them into a Picasso
 * request only in into(). Exactly one source is used, checked in the order URL, file, resource id,
 * so a later load() of another kind does not replace an earlier URL. Placeholder, transformation,
 * sizing and fade are then applied, and Picasso loads into the view with the caller's callback.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * One image request of a message row: source, placeholder, transformation and sizing are
 * collected here and handed to Picasso by into(). A request without a source shows only its
 * placeholder.
 */
public final class ImageRequest2 {

    private final Context context;
    private String url;
    private File file;
    /**
     * 0 means no resource, matching the check in into().
     */
    private int resourceId;
    private BitmapTransformation transformation;
    private boolean fit;
    private boolean centerCrop;
    private int targetWidth;
    private int targetHeight;
    /**
     * Callers set these fields directly. With setPlaceholder false, no placeholder is used even
     * when one is given. A resource id takes precedence over a drawable.
     */
    public int placeholderResId;
    public Drawable placeholderDrawable;
    public boolean setPlaceholder = true;
    public boolean noFade;

    ImageRequest2(Context context) {
        this.context = context;
    }

    public ImageRequest2 load(String url) {
        this.url = url;
        return this;
    }

    public ImageRequest2 load(File file) {
        this.file = file;
        return this;
    }

    public ImageRequest2 load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ImageRequest2 placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public ImageRequest2 transform(BitmapTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public ImageRequest2 fit() {
        this.fit = true;
        return this;
    }

    public ImageRequest2 resize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    public ImageRequest2 centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public void into(ImageView target, Callback callback) {
        // A null target ends the request silently, and the callback is never called.
        if (target == null) {
            return;
        }
        Picasso picasso = Picasso.get();
        RequestCreator creator;
        if (url != null) {
            creator = picasso.load(url);
        } else if (file != null) {
            creator = picasso.load(file);
        } else if (resourceId != 0) {
            creator = picasso.load(resourceId);
        } else {
            // No source: only the placeholder is shown.
            if (placeholderResId != 0) {
                // setPlaceholder is not consulted on this path, so a given placeholder is shown
                // even when it is false.
                target.setImageResource(placeholderResId);
            } else if (placeholderDrawable != null) {
                target.setImageDrawable(placeholderDrawable);
            }
            // Returning here skips Picasso, so the callback is never called when there is no
            // source.
            return;
        }
        if (!setPlaceholder) {
            creator.noPlaceholder();
        } else if (placeholderResId != 0) {
            creator.placeholder(placeholderResId);
        } else if (placeholderDrawable != null) {
            creator.placeholder(placeholderDrawable);
        }
        if (transformation != null) {
            final BitmapTransformation bitmapTransformation = transformation;
            // Adapts BitmapTransformation to Picasso's interface. key() feeds Picasso's cache key,
            // so two transformations with the same key count as the same result.
            creator.transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    return bitmapTransformation.transform(source);
                }

                @Override
                public String key() {
                    return bitmapTransformation.getKey();
                }
            });
        }
        if (fit) {
            creator.fit();
        }
        // Both sides must be positive; for example, resize(200, 0) is ignored.
        if (targetWidth > 0 && targetHeight > 0) {
            creator.resize(targetWidth, targetHeight);
        }
        // Picasso's centerCrop needs a target size from resize or fit, or Picasso rejects the
        // request.
        if (centerCrop) {
            creator.centerCrop();
        }
        if (noFade) {
            creator.noFade();
        }
        creator.into(target, callback);
    }
}
