package com.evdedex.internal;

/**
 * Told whether the web view can go back and forward, to switch the navigation button icons.
 */
public interface sb {
    void a(boolean canGoBack);

    void b(boolean canGoForward);
}
