package com.evdedex.internal;

import com.prilevan.visareward.R;

/**
 * Internal reference table to the app resources the font widgets read. Each field copies the
 * generated R value.
 */
public final class ro {

    public static final class a {

        /**
         * Index 0 holds the font file name, relative to assets/fonts.
         */
        public final static int[] CustomizedTextView = R.styleable.CustomizedTextView;
    }
}
