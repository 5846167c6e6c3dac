/*
 * Seven message event kinds, as plain constants with no values.
 */
package com.evdedex.internal;

public enum MessageEventType {
    ACCEPT,
    READ,
    VIEWED,
    ERROR,
    ABORTED,
    SUBMITTED,
    ACTION
}
