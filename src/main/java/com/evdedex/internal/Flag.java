/*
 * A mutable boolean switch that starts out disabled.
 */
package com.evdedex.internal;

public final class Flag {

    public boolean enabled;

    public Flag() {
        enabled = false;
    }
}
