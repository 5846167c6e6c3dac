package com.visarewards.tatalibrary.ui;

/**
 * Stand-in for the private tata chat-head library (not served): how a chat head's Spring moves to
 * its end value. A settling or capturing spring glides there over its duration; a dragging spring
 * follows at once.
 */
public enum SpringMode {
    SETTLING(300),
    DRAGGING(0),
    CAPTURING(150);

    /** Milliseconds a move to a new end value takes. */
    final long duration;

    SpringMode(long duration) {
        this.duration = duration;
    }
}
