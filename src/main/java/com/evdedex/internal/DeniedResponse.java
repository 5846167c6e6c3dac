/*
 * Immutable pair of a denied request and its permanent flag, both set once in the constructor.
 */
package com.evdedex.internal;

/**
 * A permission the user denied; permanentlyDenied when the system will not ask again.
 */
public final class DeniedResponse {
    public final PermissionRequest request;
    public final boolean permanentlyDenied;

    public DeniedResponse(PermissionRequest request, boolean permanentlyDenied) {
        this.request = request;
        this.permanentlyDenied = permanentlyDenied;
    }
}
