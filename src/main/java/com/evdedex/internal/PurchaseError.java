/*
 * Has a single constant, so a switch over it needs one case.
 */
package com.evdedex.internal;

/**
 * Reasons a purchase cannot be paid.
 */
public enum PurchaseError {
    INVALID_PURCHASE_ID
}
