/*
 * Two lists that PermissionSession appends to in the order answers arrive. Nothing here clears
 * them, so a reused report keeps earlier entries.
 */
package com.evdedex.internal;

import java.util.LinkedList;
import java.util.List;

/**
 * Outcome of one permission request: the granted and the denied permissions.
 */
public final class PermissionsReport {
    public final List<GrantedResponse> grantedResponses = new LinkedList<>();
    public final List<DeniedResponse> deniedResponses = new LinkedList<>();
}
