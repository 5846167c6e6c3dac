/*
 * Keeps a list of integers together with a dimension and a capacity, and resizes the list in
 * place. resize appends zeros to grow the list or removes entries from the end to shrink it. For
 * example, [4, 5, 6] resized to 5 becomes [4, 5, 6, 0, 0], and resized to 1 becomes [4].
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.Collections;

public final class ResizableList {

    public int dimension;
    public ArrayList<Integer> values;
    public int capacity;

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

    public ResizableList(int dim, int size, int capacity) {
        this.dimension = dim;
        this.values = new ArrayList<>(Collections.nCopies(size, 0));
        this.capacity = capacity;
    }

    /**
     * The cast holds only if KeyboardUtils.toIntegerList returns an ArrayList. Otherwise it throws
     * ClassCastException.
     */
    public ResizableList(int size, int capacity, int[]  values) {
        // Here the dimension is taken from the size argument, and the list contents come from the
        // given array instead of zeros.
        this.dimension = size;
        this.capacity = capacity;
        this.values = (ArrayList<Integer>) KeyboardUtils.toIntegerList(values);
    }
}
