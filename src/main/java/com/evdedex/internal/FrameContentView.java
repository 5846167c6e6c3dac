/*
 * A FrameLayout with no added behaviour; only the context constructor is defined.
 */
package com.evdedex.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Content placed inside the co-app frame for one activity; removed when the frame moves to the
 * next activity.
 */
public class FrameContentView extends FrameLayout {

    public FrameContentView(Context context) {
        super(context);
    }
}
