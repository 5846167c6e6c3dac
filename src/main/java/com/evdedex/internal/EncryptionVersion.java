/*
 * Holds constants for two encryption version numbers; valueAt maps an array index to one of them
 * and falls back to version two for any index outside the array.
 */
package com.evdedex.internal;

public final class EncryptionVersion {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

    private static final int[] BASE_VALUES = new int[] {
            VALUE_ONE,
            VALUE_TWO,
    };
    private static final int[] values = BASE_VALUES.clone();

    protected EncryptionVersion() {
    }

    public static int valueAt(int i) {
        if (i < 0 || i >= values.length) {
            return EncryptionVersion.VALUE_TWO;
        }
        return values[i];
    }

}
