/*
 * A Resources subclass built from the same assets, display metrics and configuration as the given
 * Resources. It keeps the context only through a weak reference, so the wrapper does not keep it
 * alive. While the context is alive, drawable loads go through ResourceManager; after it is
 * collected, they fall back to the plain lookup.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * {@link Resources} wrapper that loads drawables through {@link ResourceManager} while its context is alive.
 */
@SuppressWarnings("deprecation")
public final class ResourcesWrapper extends Resources {
    /**
     * Process-wide, because it is static; once enabled it is never switched off by this class.
     */
    private static boolean compatMode;
    private final WeakReference<Context> contextRef;

    @SuppressWarnings("deprecation")
    public ResourcesWrapper(Context context, Resources r) {
        super(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration());
        contextRef = new WeakReference<>(context);
    }

    public static void enableCompatMode() {
        ResourcesWrapper.compatMode = true;
    }

    public static boolean isCompatModeActive() {
        // Active only when enabled and on API level 20 or lower; on API 21 and up it reports false
        // even after enableCompatMode().
        return compatMode && Build.VERSION.SDK_INT <= 20;
    }

    @Override
    public final Drawable getDrawable(int id) throws NotFoundException {
        final Context context = contextRef.get();
        if (context != null) {
            return ResourceManager.getInstance().loadDrawable(context, this, id);
        }
        return super.getDrawable(id);
    }

    /**
     * Always uses the plain Resources lookup, bypassing ResourceManager even while the context is
     * alive.
     */
    final Drawable getDrawableCompat(int id) {
        return super.getDrawable(id);
    }
}
