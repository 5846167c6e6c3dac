/*
 * Callback that receives a status as an int; AppSession keeps one in its statusListener field.
 */
package com.evdedex.internal;

public interface StatusListener {
    void onStatusChanged(int status);
}
