package com.evdedex.internal;

/**
 * Exposes the shared state map of {@link CacheHolder}.
 */
public final class Constants implements CacheHolder {
}
