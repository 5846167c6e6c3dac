/*
 * Immutable pair of a text and an icon resource; both fields are final and set only by the
 * constructor.
 */
package com.evdedex.internal;

/**
 * Text and icon shown by a secure-form bubble for one form state; iconRes -1 means no icon.
 */
public final class StateDisplay {

    public final String text;
    public final int iconRes;

    public StateDisplay(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }
}
