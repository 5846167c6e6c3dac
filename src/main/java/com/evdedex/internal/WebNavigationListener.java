/*
 * Gets the web view's back and forward state as two separate callbacks.
 */
package com.evdedex.internal;

/**
 * Told whether the web view can go back and forward, to switch the navigation button icons.
 */
public interface WebNavigationListener {
    void onCanGoBack(boolean canGoBack);

    void onCanGoForward(boolean canGoForward);
}
