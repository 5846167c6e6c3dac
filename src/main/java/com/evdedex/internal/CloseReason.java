/*
 * Constant order matters: reordering the constants changes the meaning of ordinals already stored.
 */
package com.evdedex.internal;

/**
 * Why a conversation was closed, as the server names it. The ordinal is stored in
 * conversations.close_reason (-1 = none).
 */
public enum CloseReason {
    AGENT,
    CONSUMER,
    SYSTEM,
    TIMEOUT
}
