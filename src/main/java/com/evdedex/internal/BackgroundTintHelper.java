/*
 * Applies a background tint to one view as a color filter on its background drawable. The tint
 * list and mode come from the view's attributes at inflation or from the setters later. Every
 * change, new background or drawable-state change recomputes the color for the current state. The
 * helper clears only a filter it set itself.
 */
package com.evdedex.internal;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Background tint of a view: taken from the backgroundTint and backgroundTintMode attributes or
 * set later, and applied to the view's background for its current drawable state.
 */
final class BackgroundTintHelper {
    private final View view;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode;
    /**
     * Records that this helper set the current filter, so removing the tint clears only its own
     * filter and leaves one set elsewhere.
     */
    private boolean tinted;

    BackgroundTintHelper(View view) {
        this.view = view;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Reads from the view's own attributes, falling back to the default style attribute.
        TypedArray a = this.view.getContext().obtainStyledAttributes(attrs,
                R.styleable.ViewBackgroundHelper, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
                // A resource id means a color or color-state-list resource, which
                // AppCompatResources loads. A 0 id means a literal color value, read directly.
                int resourceId = a.getResourceId(R.styleable.ViewBackgroundHelper_backgroundTint, 0);
                this.tintList = resourceId != 0
                        ? AppCompatResources.getColorStateList(this.view.getContext(), resourceId)
                        : a.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint);
            }
            if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
                // -1 is used when the value is missing; parseTintMode turns it into null, and the
                // default mode then applies.
                this.tintMode = parseTintMode(a.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1));
            }
        } finally {
            // The TypedArray goes back to the pool even if reading throws; it must not be used
            // after this.
            a.recycle();
        }
        // Applied at once, so the inflated background shows the tint before the first state
        // change.
        applySupportBackgroundTint();
    }

    void onSetBackgroundResource(int resId) {
        // A new background drawable carries no filter, so the tint is applied to it again.
        applySupportBackgroundTint();
    }

    void setSupportBackgroundTintList(ColorStateList tint) {
        this.tintList = tint;
        applySupportBackgroundTint();
    }

    ColorStateList getSupportBackgroundTintList() {
        return this.tintList;
    }

    void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        applySupportBackgroundTint();
    }

    PorterDuff.Mode getSupportBackgroundTintMode() {
        return this.tintMode;
    }

    void onDrawableStateChanged() {
        applySupportBackgroundTint();
    }

    void applySupportBackgroundTint() {
        Drawable background = this.view.getBackground();
        // With no background there is nothing to tint; the tint values stay and apply once a
        // background is set.
        if (background == null) {
            return;
        }
        if (this.tintList != null) {
            // Picks the color for the view's current state, e.g. pressed or disabled, falling back
            // to the list's default color.
            int color = this.tintList.getColorForState(this.view.getDrawableState(), this.tintList.getDefaultColor());
            // SRC_IN is used when no mode was given; it keeps the drawable's shape and alpha and
            // replaces its color.
            background.setColorFilter(new PorterDuffColorFilter(color,
                    this.tintMode != null ? this.tintMode : PorterDuff.Mode.SRC_IN));
            this.tinted = true;
        } else if (this.tinted) {
            // Runs only after the tint list was set to null once a tint had been applied.
            background.clearColorFilter();
            this.tinted = false;
        }
    }

    /**
     * Maps the tint mode attribute values to their PorterDuff modes; other values give null.
     */
    static PorterDuff.Mode parseTintMode(int value) {
        // Values not listed here give null, so the default mode applies.
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return null;
        }
    }
}
