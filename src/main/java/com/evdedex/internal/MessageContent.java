/*
 * Single accessor for the payload that an outgoing event carries.
 */
package com.evdedex.internal;

/**
 * Content that is sent: getMessage() is the value of the event's "message" key.
 */
public interface MessageContent {
    Object getMessage();
}
