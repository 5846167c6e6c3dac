/*
 * Five named dialog states, as plain constants with no attached values.
 */
package com.evdedex.internal;

public enum DialogState {
    CLOSE,
    LOCKED,
    OPEN,
    PENDING,
    QUEUED
}
