/*
 * Finds a view under the stored root by id and paints it with the colour ColorStyler parses; a
 * missing view or a null parse result leaves the view as it was.
 */
package com.evdedex.internal;

import android.view.View;

/**
 * Sets the background colour (a theme colour string) of a view found under the given root.
 */
public final class ViewStyler {

    private final View root;

    public ViewStyler(View root) {
        this.root = root;
    }

    public void setBackground(int viewId, String color) {
        View view = root.findViewById(viewId);
        Integer value = ColorStyler.parse(color);
        if (view != null && value != null) {
            view.setBackgroundColor(value);
        }
    }
}
