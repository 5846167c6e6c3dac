/*
 * Reports whether the system accessibility service has touch exploration switched on, looking the
 * manager up from the given context on each call.
 */
package com.evdedex.internal;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtils {

    public static boolean isAccessibilityTouchEnabled( Context context ) {
        AccessibilityManager manager = ( AccessibilityManager ) context.getSystemService( Context.ACCESSIBILITY_SERVICE );
        return manager.isTouchExplorationEnabled();
    }
}
