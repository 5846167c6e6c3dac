/*
 * Passes each of the three standard view constructors straight to the library superclass, so the
 * panel can be inflated from layout XML, with or without a style, or built in code; it adds no
 * behavior of its own.
 */
package com.prilevan.visareward.Widgets.SlidingPanelMenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's sliding bottom panel: the AndroidSlidingUpPanel library view under the package the
 * home screen code and layouts name. PanelState and PanelSlideListener come from the library.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
