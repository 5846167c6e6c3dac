/*
 * Four participant roles, as plain constants carrying no data.
 */
package com.evdedex.internal;

public enum ParticipantRole {
    AGENT,
    CONSUMER,
    SYSTEM,
    CONTROLLER
}
