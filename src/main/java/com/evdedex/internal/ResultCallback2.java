/*
 * Callback receiving CachedContent results with a success flag, plus a completion signal.
 */
package com.evdedex.internal;

public interface ResultCallback2 {
    void onResult(CachedContent cachedContent, boolean success);
    void onComplete();
}
