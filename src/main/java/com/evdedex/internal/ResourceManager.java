/*
 * Keeps one eagerly created instance whose loadDrawable hands the request to the wrapper's
 * getDrawableCompat.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the drawables of a ResourcesWrapper from the wrapped resources, so a context whose
 * resources are the wrapper does not come back into the wrapper's getDrawable.
 */
public final class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * The context is not used; the result is whatever getDrawableCompat returns for id, and null
     * resources throws NullPointerException.
     */
    public Drawable loadDrawable(Context context, ResourcesWrapper resources, int id) {
        return resources.getDrawableCompat(id);
    }
}
