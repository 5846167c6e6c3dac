/*
 * Tracks a passenger count made of a fixed base count plus two growable lists of per-entry values,
 * with an offset kept alongside. resizeLeft and resizeRight grow a list by appending zeros or
 * shrink it by dropping entries from its end, and totalCount adds the base count to both list
 * lengths.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.Collections;

public final class FlightPassengers {

    public int offset = 0;
    public int baseCount;
    public ArrayList<Integer> leftCounts;
    public ArrayList<Integer> rightCounts;

    public int totalCount() {
        return baseCount + leftCounts.size() + rightCounts.size();
    }

    public void resizeLeft(int size) {
        if (size >= leftCounts.size()) {
            for (int i = 0, addOnCount = size - leftCounts.size(); i < addOnCount; i++) {
                leftCounts.add(0);
            }
        } else {
            for (int i = 0, deleteCount = leftCounts.size() - size; i < deleteCount; i++) {
                leftCounts.remove(leftCounts.size() - 1);
            }
        }
    }

    public void resizeRight(int size) {
        if (size >= rightCounts.size()) {
            for (int i = 0, addOnCount = size - rightCounts.size(); i < addOnCount; i++) {
                rightCounts.add(0);
            }
        } else {
            for (int i = 0, deleteCount = rightCounts.size() - size; i < deleteCount; i++) {
                rightCounts.remove(rightCounts.size() - 1);
            }
        }
    }

    public FlightPassengers(int baseCount, int leftCount, int rightCount, int offset) {
        this.baseCount = baseCount;
        // New left entries start at 2 and new right entries at 0, but later growth through
        // resizeLeft pads with 0. For example, (1, 2, 1, 0) gives left [2, 2], right [0] and a
        // totalCount of 4.
        this.leftCounts = new ArrayList<>(Collections.nCopies(leftCount, 2));
        this.rightCounts = new ArrayList<>(Collections.nCopies(rightCount, 0));
        this.offset = offset;
    }
}
