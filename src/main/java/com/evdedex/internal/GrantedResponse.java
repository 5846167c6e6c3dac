/*
 * An immutable holder that ties a grant to the PermissionRequest it answers.
 */
package com.evdedex.internal;

/**
 * A permission the user granted.
 */
public final class GrantedResponse {
    public final PermissionRequest request;

    public GrantedResponse(PermissionRequest request) {
        this.request = request;
    }
}
