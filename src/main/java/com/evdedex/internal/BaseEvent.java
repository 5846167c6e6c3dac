/*
 * Named event for a visitor-based state machine: each subclass calls the visitor method that
 * matches it, and toString() returns the name.
 */
package com.evdedex.internal;

/**
 * An event handled by a state machine (Executors2). accept hands it to the current state, which
 * dispatches it to the matching handler method.
 */
public abstract class BaseEvent {

    private final String name;

    public BaseEvent(String name) {
        this.name = name;
    }

    /**
     * Each subclass calls the visitor method for its own type.
     */
    public abstract void accept(EventVisitor visitor);

    @Override
    public String toString() {
        return name;
    }
}
