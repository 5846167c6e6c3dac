package com.evdedex.internal;

/**
 * Marker for the states that events are dispatched to (see EventHandler).
 */
public interface EventVisitor {
}
