/*
 * Constant holder only, never instantiated. STORAGE has value 1, so it goes out as 0 in the
 * broadcast.
 */
package com.evdedex.internal;

/**
 * Permission kinds reported to the host; the broadcast carries the value minus one.
 */
public final class PermissionType {

    public static final int STORAGE = 1;

    private PermissionType() {
    }
}
