/*
 * Passes the AppCompat dropDownListViewStyle attribute as the default style, so the list takes the
 * theme's drop-down look.
 */
package com.evdedex.internal;

import android.content.Context;
import android.widget.ListView;

/**
 * List shown inside a drop-down popup. With hijackFocus the list acts as focused even though the
 * popup window itself never takes focus, so keyboard selection is drawn.
 */
public class DropDownListView extends ListView {
    private final boolean hijackFocus;

    public DropDownListView(Context context, boolean hijackFocus) {
        super(context, null, androidx.appcompat.R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
        // A zero cache color hint turns off the solid scroll cache, so the popup background shows
        // through while scrolling.
        setCacheColorHint(0);
    }

    /**
     * All three focus checks answer true whenever hijackFocus is set; otherwise they answer as a
     * normal ListView does.
     */
    @Override
    public boolean hasWindowFocus() {
        return this.hijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return this.hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return this.hijackFocus || super.hasFocus();
    }
}
