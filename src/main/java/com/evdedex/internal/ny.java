package com.evdedex.internal;

import android.view.View;

/**
 * Short-named view lookups of the date range, points drawer and detail bindings: the same
 * helpers as ViewBindingUtils.
 */
public final class ny {

    private ny() {
    }

    public static View a(View source, int id, String who) {
        return ViewBindingUtils.findRequiredView(source, id, who);
    }

    public static <T> T a(View source, int id, String who, Class<T> cls) {
        return ViewBindingUtils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T b(View view, int id, String who, Class<T> cls) {
        return ViewBindingUtils.castView(view, id, who, cls);
    }

    /**
     * Casts a click handler's parameter to the type the target method takes.
     */
    public static <T> T a(Object value, String methodName, String paramName, Class<T> cls) {
        try {
            return cls.cast(value);
        } catch (ClassCastException e) {
            throw new IllegalStateException("Parameter '" + paramName + "' of method '" + methodName
                    + "' was of the wrong type.", e);
        }
    }
}
