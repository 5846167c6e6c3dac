/*
 * Process-wide singleton wrapping an LruCache of CachedContent entries keyed by string; put only
 * adds a key not already present, so the first value stored for a key stays until it is evicted.
 */
package com.evdedex.internal;

import android.util.LruCache;

public class ContentCache {
    public static final String TAG = "cxp";

    private static ContentCache instance;

    private LruCache<String, CachedContent> cache;

    private ContentCache() {
        // The limit counts entries, not bytes, because LruCache's default sizeOf returns 1 per
        // entry.
        int size = 10;
        cache = new LruCache<>(size);
    }

    public static ContentCache getInstance() {
        if(instance == null) {
            instance = new ContentCache();
        }
        return instance;
    }

    public final void put(String key, CachedContent value) {
        if(get(key) == null) {
            new StringBuilder("cache -- : ADD Key: ").append(key).append(" in total: ").append(cache.size());
            Logger.debug(TAG);
            cache.put(key, value);
        }
    }

    public final CachedContent get(String uid) {
        if (cache.get(uid) != null) {
            new StringBuilder("cache -- : GET found: ").append(uid).append(" hit count: ").append(cache.hitCount());
            Logger.debug(TAG);
        }
        return cache.get(uid);
    }
}
