/*
 * Returns the app's default SharedPreferences for a context, so every caller reads and writes the
 * same store and keys must not clash.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The shared preferences the payment screens keep the user's e-mail and names in.
 */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
