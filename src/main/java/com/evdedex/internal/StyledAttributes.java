/*
 * Wraps a TypedArray from Context.obtainStyledAttributes together with its Context. Drawables and
 * colour state lists given as resource references are loaded through AppCompatResources. Inline
 * values fall back to the TypedArray's own getters. The two static factories are the only way to
 * build one.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Theme attributes read through one TypedArray; colour state lists may be given by resource.
 * The caller recycles typedArray.
 */
public final class StyledAttributes {
    private final Context context;
    public final TypedArray typedArray;

    private StyledAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attrs));
    }

    public static StyledAttributes obtainStyledAttributes(Context context, AttributeSet set, int[] attrs,
            int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public boolean hasValue(int index) {
        return typedArray.hasValue(index);
    }

    public Drawable getDrawable(int index) {
        if (typedArray.hasValue(index)) {
            // getResourceId yields 0 for an inline value such as a literal colour, which then
            // falls through to typedArray.getDrawable.
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(context, resourceId);
            }
        }
        // Also reached when the attribute is absent, in which case TypedArray.getDrawable returns
        // null.
        return typedArray.getDrawable(index);
    }

    public int getColor(int index, int defValue) {
        return typedArray.getColor(index, defValue);
    }

    public ColorStateList getColorStateList(int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                // A null from AppCompatResources falls back to the TypedArray lookup instead of
                // being returned.
                if (value != null) {
                    return value;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }
}
