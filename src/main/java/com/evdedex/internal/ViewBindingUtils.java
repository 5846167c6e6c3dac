/*
 * Static pass-throughs to ButterKnife's Utils, so binding classes call one local helper. Each
 * method returns what Utils returns, and the who text names the target in the error Utils raises
 * when a required view is missing.
 */
package com.evdedex.internal;

import android.view.View;

import butterknife.internal.Utils;

/**
 * View lookups used by the hand-kept *_ViewBinding classes; each one is ButterKnife's own helper.
 */
public final class ViewBindingUtils {

    private ViewBindingUtils() {
    }

    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T castView(View view, int id, String who, Class<T> cls) {
        return Utils.castView(view, id, who, cls);
    }
}
