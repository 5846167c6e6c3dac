/*
 * Holds the two orientation values and the callback interface that receives orientation changes.
 */
package com.evdedex.internal;

/**
 * Screen orientation as reported by LPCoApp to its orientation listeners.
 */
public class OrientationHelper {

    public enum Orientation {PORTRAIT, LANDSCAPE}

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }
}
