/*
 * Immutable wrapper of one permission name, used in granted and denied responses and in rationale
 * lists.
 */
package com.evdedex.internal;

/**
 * One runtime permission asked for.
 */
public final class PermissionRequest {
    public final String name;

    public PermissionRequest(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Permission name: " + name;
    }
}
