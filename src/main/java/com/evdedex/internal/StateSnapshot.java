/*
 * Holds a count, an index and an enabled flag as plain mutable fields that start at zero or false.
 */
package com.evdedex.internal;

public final class StateSnapshot {

    public int count = 0;
    public int index = 0;
    public boolean enabled = false;
}
