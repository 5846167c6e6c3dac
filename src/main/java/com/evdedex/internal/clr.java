package com.evdedex.internal;

/**
 * Reasons a purchase cannot be paid.
 */
public enum clr {
    INVALID_PURCHASE_ID
}
