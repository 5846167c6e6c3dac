/*
 * Client-facing callback that receives the wrapped map object.
 */
package com.evdedex.internal;

public interface MapReadyCallback {
    void onMapReady(GoogleMap map);
}
