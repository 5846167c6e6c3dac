/*
 * Creates its PopupWindow once in the constructor from the given attributes and styles. Subclasses
 * build the DropDownListView through createDropDownListView, which receives the hijackFocus flag.
 */
package com.evdedex.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * Base of the menu popups: owns the popup window, styled from the given attributes; subclasses
 * supply the list view shown in it.
 */
public abstract class MenuPopupBase {
    final PopupWindow popupWindow;

    public MenuPopupBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.popupWindow = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
    }

    abstract DropDownListView createDropDownListView(Context context, boolean hijackFocus);
}
