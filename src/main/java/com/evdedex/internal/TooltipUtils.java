package com.evdedex.internal;

import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * <p>
 * This class apply tooltip in cross platform
 * </p>
 */
public final class TooltipUtils {


    /**
     * Set tooltip for the given {@code view}
     *
     * @param view        the view the set tooltip
     * @param tooltipText the tooltip text
     */
    public static void setTooltip(View view, CharSequence tooltipText) {
        // View.setTooltipText exists only from API 26. Older devices go through TooltipCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(tooltipText);
        } else {
            TooltipCompat.setTooltipText(view, tooltipText);
        }
    }
}
