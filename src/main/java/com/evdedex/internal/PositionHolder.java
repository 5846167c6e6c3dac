/*
 * Holds a single mutable screen position, which is null until a subclass sets it.
 */
package com.evdedex.internal;

import android.graphics.Point;

public class PositionHolder {
    public Point position;
}
