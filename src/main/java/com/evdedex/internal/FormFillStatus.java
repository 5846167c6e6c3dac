/*
 * Form fill states; fromString maps null or empty text to EMPTY, and anything else must match a
 * constant name exactly.
 */
package com.evdedex.internal;

import android.text.TextUtils;

public enum FormFillStatus {
    FILLED,
    PARTIALLY_FILLED,
    SKIPPED,
    EMPTY;

    public static FormFillStatus fromString(String str) {
        return TextUtils.isEmpty(str) ? EMPTY : valueOf(str);
    }
}
