/*
 * Each setter looks up one view under the root and parses the colour string with parse before
 * touching anything. Stroke and fill go to the view's GradientDrawable background when it has one.
 * Text and link colours apply only to TextViews. The bubble and link variants just forward to the
 * plain setters.
 */
package com.evdedex.internal;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Applies theme colours (given as strings such as "#RRGGBB") to the views of one row, found by id
 * under the root view. A missing view or an empty or unreadable colour changes nothing.
 */
public final class ColorStyler {

    /**
     * The stroke width in dp. setStrokeColor multiplies it by the display density and rounds, so
     * at a density of 2.75 the stroke is 3 pixels wide.
     */
    private static final int STROKE_WIDTH_DP = 1;
    private final View root;

    public ColorStyler(View root) {
        this.root = root;
    }

    /**
     * A null root makes every lookup, and so every setter, do nothing.
     */
    private View find(int viewId) {
        return root == null ? null : root.findViewById(viewId);
    }

    /**
     * The string is trimmed before parsing, so " #FF0000 " is accepted. The result is null for a
     * null or empty string, or for one that Color.parseColor rejects.
     */
    static Integer parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * mutate() gives this view its own drawable state, so a stroke or fill change does not spread
     * to other views that share the same background resource. Any other background type gives
     * null.
     */
    private static GradientDrawable shapeOf(View view) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            return (GradientDrawable) background.mutate();
        }
        return null;
    }

    public void setStrokeColor(int viewId, String color) {
        View view = find(viewId);
        Integer value = parse(color);
        if (view == null || value == null) {
            return;
        }
        // Only a GradientDrawable background takes a stroke; any other background is left as it
        // is.
        GradientDrawable shape = shapeOf(view);
        if (shape != null) {
            int width = Math.round(STROKE_WIDTH_DP * view.getResources().getDisplayMetrics().density);
            shape.setStroke(width, value);
        }
    }

    public void setBackgroundColor(int viewId, String color) {
        View view = find(viewId);
        Integer value = parse(color);
        if (view == null || value == null) {
            return;
        }
        GradientDrawable shape = shapeOf(view);
        if (shape != null) {
            shape.setColor(value);
        } else {
            view.setBackgroundColor(value);
        }
    }

    public void setBubbleStrokeColor(int viewId, String color) {
        setStrokeColor(viewId, color);
    }

    public void setBubbleBackgroundColor(int viewId, String color) {
        setBackgroundColor(viewId, color);
    }

    public void setTextColor(int viewId, String color) {
        View view = find(viewId);
        Integer value = parse(color);
        // The instanceof test also rejects a null view.
        if (view instanceof TextView && value != null) {
            ((TextView) view).setTextColor(value);
        }
    }

    public void setLinkTextColor(int viewId, String color) {
        View view = find(viewId);
        Integer value = parse(color);
        if (view instanceof TextView && value != null) {
            ((TextView) view).setLinkTextColor(value);
        }
    }

    public void setLinkColor(int viewId, String color) {
        setLinkTextColor(viewId, color);
    }
}
