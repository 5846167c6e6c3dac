/*
 * Static helper that formats an int with the grouping of a given locale.
 */
package com.evdedex.internal;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats whole numbers with the grouping separators of a locale, e.g. 12345 as "12,345".
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(Locale locale, int value) {
        // A new formatter is made for each call, so none is shared between threads.
        return NumberFormat.getIntegerInstance(locale).format(value);
    }
}
