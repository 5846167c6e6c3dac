/*
 * Holds an offset and a list of integer counts, and size returns the offset plus the number of
 * entries. For example, offset 1 with three entries gives 4, whatever the entries hold. resize
 * grows the list by appending zeros or shrinks it by removing entries from the end.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.Collections;

public final class TransfersPassengers {

    public int offset;
    public ArrayList<Integer> values;

    public int size() {
        return offset + values.size();
    }

    public void resize(int size) {
        if (size >= values.size()) {
            for (int i = 0, addOnCount = size - values.size(); i < addOnCount; i++) {
                values.add(0);
            }
        } else {
            for (int i = 0, deleteCount = values.size() - size; i < deleteCount; i++) {
                values.remove(values.size() - 1);
            }
        }
    }

    public TransfersPassengers(int offset, int count) {
        this.offset = offset;
        this.values = new ArrayList<>(Collections.nCopies(count, 0));
    }

    /**
     * The cast requires KeyboardUtils.toIntegerList to return an ArrayList.
     */
    public TransfersPassengers(int offset, int[] counts) {
        this.offset = offset;
        this.values = (ArrayList<Integer>) KeyboardUtils.toIntegerList(counts);
    }
}
