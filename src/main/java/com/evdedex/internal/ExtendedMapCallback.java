package com.evdedex.internal;

/**
 * Adds nothing to MapCallback and serves only as a distinct type.
 */
public interface ExtendedMapCallback extends MapCallback {
}
