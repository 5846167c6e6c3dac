/*
 * Resolves colors from theme attributes. resolveColorAttr and resolveColorStateList read one
 * attribute through a shared one-element array and recycle the typed array afterwards.
 * resolveDisabledColor prefers the disabled state of a state list, and otherwise scales the plain
 * color's alpha by the theme's disabledAlpha.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

/**
 * A set of theming utilities
 */
final class ThemeUtils {

    /**
     * A per-thread TypedValue, reused across calls so one is not allocated on each call.
     */
    private static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();

    static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    static final int[] ACTIVATED_STATE_SET = {android.R.attr.state_activated};
    static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    /**
     * Negative attribute ids match when that state is absent, so this set matches when neither
     * pressed nor focused is set.
     */
    static final int[] NOT_PRESSED_OR_FOCUSED_STATE_SET = {-android.R.attr.state_pressed, -android.R.attr.state_focused};

    static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Shared by both resolve methods; each call overwrites index 0 before obtaining attributes.
     */
    private static final int[] tempArray = new int[1];

    /**
     * Retrieve the color value of the given theme attribute.
     */
    public static int resolveColorAttr(Context context, int attr) {
        tempArray[0] = attr;
        final StyledAttributes attrs = StyledAttributes.obtain(context, null, tempArray);
        try {
            return attrs.getColor(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the color throws.
            attrs.typedArray.recycle();
        }
    }

    /**
     * Returns the {@link ColorStateList} in the given theme attribute.
     */
    public static ColorStateList resolveColorStateList(Context context, int resid) {
        tempArray[0] = resid;
        final StyledAttributes attrs = StyledAttributes.obtain(context, null, tempArray);
        try {
            return attrs.getColorStateList(0);
        } finally {
            attrs.typedArray.recycle();
        }
    }

    /**
     * Resolves the disabled color of the given theme attribute,
     * using the theme's disabled alpha value when the attribute has no state list.
     */
    public static int resolveDisabledColor(Context context, int attr) {

        final ColorStateList colorStateList = resolveColorStateList(context, attr);
        if (colorStateList != null && colorStateList.isStateful()) {
            // A stateful list answers for the disabled state, falling back to its default color if
            // no state matches.
            return colorStateList.getColorForState(DISABLED_STATE_SET, colorStateList.getDefaultColor());
        }
        TypedValue value = tempValue.get();
        if (value == null) {
            value = new TypedValue();
            tempValue.set(value);
        }

        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);

        float disabledAlpha = value.getFloat();
        int baseColor = resolveColorAttr(context, attr);
        // Example: base color 0xFF336699 with disabledAlpha 0.5 gives round(255 × 0.5) = 128, so
        // the result is 0x80336699.
        int alpha = Math.round(Color.alpha(baseColor) * disabledAlpha);
        return ColorUtils.setAlphaComponent(baseColor, alpha);
    }
}
