package com.evdedex.internal;

import java.util.HashMap;

/**
 * Holds a shared map of boolean states by key.
 */
public interface CacheHolder {
    /**
     * Interface fields are implicitly public static final, so every implementer, such as
     * Constants, shares this one map.
     */
    HashMap<String, Boolean> stateMap = new HashMap<>();
}
