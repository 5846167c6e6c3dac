package com.visarewards.tatalibrary.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the private tata chat-head library (not served): dp to pixel conversion.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(DisplayMetrics metrics, int dp) {
        return Math.round(dp * metrics.density);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources().getDisplayMetrics(), dp);
    }
}
