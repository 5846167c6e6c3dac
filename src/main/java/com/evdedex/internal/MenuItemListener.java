/*
 * Callback for a ChatHeadContainer menu; it receives the picked item's tag string.
 */
package com.evdedex.internal;

/**
 * Receives the tag of the item picked in a ChatHeadContainer menu.
 */
public interface MenuItemListener {
    void onMenuItemSelected(String tag);
}
