/*
 * A static factory only: each with() call returns a new ImageRequest2 for the given context, so
 * requests share no state.
 */
package com.evdedex.internal;

import android.content.Context;

/**
 * Entry point of the image requests of the message rows: with(context) starts a request that is
 * loaded by Picasso when into(...) is called.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageRequest2 with(Context context) {
        return new ImageRequest2(context);
    }
}
