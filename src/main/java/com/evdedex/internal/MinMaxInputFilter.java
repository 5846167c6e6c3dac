/*
 * Input filter that checks the whole text an edit would produce against integer bounds, which are
 * parsed once in the constructor.
 */
package com.evdedex.internal;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting number stays within min..max.
 */
public final class MinMaxInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxInputFilter(Context context, String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the would-be text from the kept prefix, the inserted part and the kept suffix.
        // For example, dest "1" with "5" typed at the end gives "15".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length()).toString();
        try {
            // Non-digits are dropped before parsing. Text with no digits left, or too long for an
            // int, throws and is refused.
            int value = Integer.parseInt(result.replaceAll("[^0-9]", ""));
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        // Returning an empty string drops the edit, while the null above keeps it. With max 12,
        // the "15" above is dropped here.
        return "";
    }
}
