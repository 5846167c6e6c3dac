/*
 * Reverses natural string order, which for fixed-width year-month-day keys is date order, so later
 * days sort first.
 */
package com.evdedex.internal;

import java.util.Comparator;

/**
 * Orders "yyyy-MM-dd" day keys, newest first.
 */
public final class DateStringComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        return second.compareTo(first);
    }
}
