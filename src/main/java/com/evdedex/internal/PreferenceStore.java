/*
 * Wraps the app's default SharedPreferences in one process-wide instance that getInstance creates
 * lazily, and reads the stored auth code from it. Mode groups two integer constants.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private static final String TAG = "rg";

    public static final class Mode {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        private static final int[] VALUES = {MODE_ONE, MODE_TWO};
    }

    // instance
    private static volatile PreferenceStore instance;
    public SharedPreferences prefs;

    /**
     * @return the shared PreferenceStore instance
     */
    public static PreferenceStore getInstance(final Context context) {
        // This is double-checked locking on the volatile field. The outer check skips the lock
        // once the instance exists, and the inner check stops two threads that both saw null from
        // each building an instance.
        if (instance == null) {
            synchronized(PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Constructor for the PreferenceStore singleton.
     */
    private PreferenceStore(final Context context) {
        // The application context is used so the singleton never keeps hold of an Activity that
        // passed itself in.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String EMPTY = "";

    public final String getAuthCode() {
        return prefs.getString("auth_code", "");
    }

}
