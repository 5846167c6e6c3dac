/*
 * Six chat states, from active and composing through gone, inactive, pause and background.
 */
package com.evdedex.internal;

public enum ChatState {
    ACTIVE, COMPOSING, GONE, INACTIVE, PAUSE, BACKGROUND
}
