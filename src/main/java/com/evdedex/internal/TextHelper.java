/*
 * loadFromAttributes reads drawableTint, drawableTintMode and textAllCaps from a text view's
 * attributes and keeps the tint. applyCompoundDrawablesTints puts that tint on every compound
 * drawable. onSetTextAppearance rereads only textAllCaps from a text appearance style.
 * loadFromAttributes must run first for applyCompoundDrawablesTints to have anything to apply.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Text side of a tinted text view: the compound drawable tint (drawableTint, drawableTintMode)
 * and the all-caps setting of its text appearance.
 */
final class TextHelper {
    private final TextView view;
    /**
     * Stays null when the attribute is missing, and then no drawable is tinted.
     */
    private ColorStateList drawableTint;
    private PorterDuff.Mode drawableTintMode;

    TextHelper(TextView view) {
        this.view = view;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.view.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
                int resourceId = a.getResourceId(R.styleable.AppCompatTextView_drawableTint, 0);
                // A resource reference goes through AppCompatResources; an inline colour has
                // resource id 0 and is read directly.
                this.drawableTint = resourceId != 0
                        ? AppCompatResources.getColorStateList(context, resourceId)
                        : a.getColorStateList(R.styleable.AppCompatTextView_drawableTint);
            }
            if (a.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
                // The raw enum value, -1 when it cannot be read as an int, becomes a mode through
                // BackgroundTintHelper.parseTintMode.
                this.drawableTintMode = BackgroundTintHelper.parseTintMode(
                        a.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1));
            }
            if (a.hasValue(R.styleable.AppCompatTextView_textAllCaps)) {
                // Set only when present, so the view's own all-caps setting survives when the
                // style omits it.
                this.view.setAllCaps(a.getBoolean(R.styleable.AppCompatTextView_textAllCaps, false));
            }
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
    }

    void applyCompoundDrawablesTints() {
        if (this.drawableTint == null) {
            return;
        }
        // The colour follows the view's current drawable state, so this must run again after that
        // state changes.
        int color = this.drawableTint.getColorForState(this.view.getDrawableState(), this.drawableTint.getDefaultColor());
        // SRC_IN is used when no tint mode was given.
        PorterDuff.Mode mode = this.drawableTintMode != null ? this.drawableTintMode : PorterDuff.Mode.SRC_IN;
        for (Drawable drawable : this.view.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
            }
        }
        // A drawable in both arrays just gets the same filter twice.
        for (Drawable drawable : this.view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
            }
        }
    }

    void onSetTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        try {
            if (a.hasValue(R.styleable.TextAppearance_textAllCaps)) {
                this.view.setAllCaps(a.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
            }
        } finally {
            a.recycle();
        }
    }
}
