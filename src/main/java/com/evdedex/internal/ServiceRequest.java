/*
 * Lists five kinds of service request as enum constants.
 */
package com.evdedex.internal;

public enum ServiceRequest {
    GET_CLOCK,
    QUERY_MESSAGES,
    SUBSCRIBE,
    UN_SUBSCRIBE,
    GET_USER
}
