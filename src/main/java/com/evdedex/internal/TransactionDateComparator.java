/*
 * Compares the string forms of creationDate with the arguments swapped, giving descending order. A
 * null date compares as the text "null".
 */
package com.evdedex.internal;

import java.util.Comparator;

/**
 * Orders purchases by creation date, newest first.
 */
public final class TransactionDateComparator implements Comparator<Purchase> {

    @Override
    public int compare(Purchase first, Purchase second) {
        return String.valueOf(second.creationDate).compareTo(String.valueOf(first.creationDate));
    }
}
