/*
 * Holds the remote UI settings delegate returned by the map; null is accepted.
 */
package com.evdedex.internal;

public final class UiSettings {
    public final UiSettingsDelegate delegate;

    UiSettings(UiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
