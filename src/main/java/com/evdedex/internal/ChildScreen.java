package com.evdedex.internal;

/**
 * A screen stacked above the conversation (form, feedback), as reported to the host.
 */
public interface ChildScreen {
}
