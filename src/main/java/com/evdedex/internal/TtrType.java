/*
 * Lists the three response-time kinds; reordering them would change the ordinals already stored.
 */
package com.evdedex.internal;

/**
 * Time-to-respond type of a conversation. The name is sent on the socket ("ttrDefName",
 * "ttrType") and the ordinal is stored in conversations.ttr_type.
 */
public enum TtrType {
    NORMAL,
    URGENT,
    PRIORITIZED
}
