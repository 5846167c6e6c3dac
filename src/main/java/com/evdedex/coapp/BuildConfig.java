package com.evdedex.coapp;

/**
 * Build constants of the co-app module.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
