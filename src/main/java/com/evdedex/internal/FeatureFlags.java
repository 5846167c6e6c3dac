package com.evdedex.internal;

import java.util.HashMap;

public final class FeatureFlags implements CacheHolder {
    /** Returns the flag map declared by CacheHolder. */
    public static HashMap<String, Boolean> getFlags() {
        // Returns the shared map itself, so changes made by a caller are seen by every later read.
        return stateMap;
    }
}
