package com.evdedex.internal;

/**
 * Adds nothing to OnMapReadyCallback and serves only as a distinct type.
 */
public interface ExtendedMapCallback extends OnMapReadyCallback {
}
