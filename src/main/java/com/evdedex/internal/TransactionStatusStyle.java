/*
 * Maps a numeric transaction status to a drawable and a text with the same switch, so icon and
 * text always agree.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Icon and text of a transaction status: 2 approved, 3 declined, anything else rejected.
 */
public final class TransactionStatusStyle {

    private TransactionStatusStyle() {
    }

    public static Drawable getIcon(Context context, int status) {
        switch (status) {
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.vop_status_approved);
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.vop_status_declined);
            // Any status other than 2 or 3, for example 0 or 5, falls here and shows as rejected.
            default:
                return ContextCompat.getDrawable(context, R.drawable.vop_status_rejected);
        }
    }

    /**
     * Returns a CharSequence so styled string resources keep their spans.
     */
    public static CharSequence getText(Resources resources, int status) {
        switch (status) {
            case 2:
                return resources.getText(R.string.vop_approved);
            case 3:
                return resources.getText(R.string.vop_declined);
            default:
                return resources.getText(R.string.vop_rejected);
        }
    }
}
