/*
 * Loads every bundled typeface from the app's assets once and keeps them in one lazily created
 * shared object. The first getInstance call reads all the font files in the constructor, and later
 * calls return the same typefaces without touching the assets again. Several of the private fields
 * are never read by the code here.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class FontCache {
    public Typeface muliRegular;
    public Typeface muliBold;
    public Typeface muliLight;
    public Typeface muliSemibold;
    public Typeface openSansBold;
    private Typeface openSansExtrabold;
    private Typeface openSansLight;
    public Typeface openSansRegular;
    private Typeface varelaRoundRegular;
    public Typeface openSansSemibold;
    public Typeface avantGardeBold;
    private static FontCache instance = null;

    private FontCache(Context context) {
        AssetManager manager = context.getAssets();
        // The asset name contains a space before "bold", and it must match the file exactly.
        this.avantGardeBold = Typeface.createFromAsset(manager, "fonts/itc_avant_garde_gothic_lt_ bold.ttf");
        this.muliRegular = Typeface.createFromAsset(manager, "fonts/muli.ttf");
        this.muliBold = Typeface.createFromAsset(manager, "fonts/muli_bold.ttf");
        this.muliLight = Typeface.createFromAsset(manager, "fonts/muli_light.ttf");
        this.muliSemibold = Typeface.createFromAsset(manager, "fonts/muli_semibold.ttf");
        this.openSansBold = Typeface.createFromAsset(manager, "fonts/opensans_bold.ttf");
        this.openSansExtrabold = Typeface.createFromAsset(manager, "fonts/opensans_extrabold.ttf");
        this.openSansLight = Typeface.createFromAsset(manager, "fonts/opensans_light.ttf");
        this.openSansRegular = Typeface.createFromAsset(manager, "fonts/opensans_regular.ttf");
        this.openSansSemibold = Typeface.createFromAsset(manager, "fonts/opensans_semibold.ttf");
        this.varelaRoundRegular = Typeface.createFromAsset(manager, "fonts/varelaround_regular.ttf");
    }

    /**
     * Only the first call's context is used, to reach its AssetManager. Later calls ignore their
     * context and return the cached instance.
     */
    public static FontCache getInstance(Context context) {
        if (instance == null) {
            instance = new FontCache(context);
        }
        return instance;
    }
}
