package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over one private SharedPreferences file, "lp_shared". Every key is namespaced by section
 * through buildKey.
 */
public class LpPreferences {
    private static final String TAG = "csn";
    private static volatile LpPreferences instance = null;
    /**
     * The static accessors read this field directly, so getInstance must have run once before any
     * put or get, or they throw NullPointerException.
     */
    public static volatile SharedPreferences preferences = null;

    private LpPreferences() {
        // SdkCore.instance.appContext must already be set when the first instance is built.
        preferences = SdkCore.instance.appContext.getSharedPreferences("lp_shared", Context.MODE_PRIVATE);
    }

    public static LpPreferences getInstance() {
        // Double-checked locking: the outer check skips the lock once created, the inner one keeps
        // two racing threads from both constructing. The volatile field makes the published
        // instance visible to other threads.
        if (instance == null) {
            synchronized (LpPreferences.class) {
                if (instance == null) {
                    instance = new LpPreferences();
                }
            }
        }

        return instance;
    }

    /**
     * Store key-value pair. A section string and a key string will be concated to create a unique
     * SharedPreferences key in which the value will be placed.
     *
     * @param section Section string.
     * @param key Key within the section.
     * @param value Value to be associated with the above key.
     */
    public static void putLong(String section, String key, long value) {
        // apply writes to disk asynchronously; later reads in this process see the value at once.
        preferences.edit().putLong(buildKey(section, key), value).apply();
    }

    /**
     * Returns the value associated with {@code key} in the shared preference file or {@code
     * defaultValue} if there's no value for {@code key} or the file does not exist.
     *
     * @param section Section string.
     * @param key The same key given when the value was saved to SharedPreferences.
     * @param defaultValue Default value to be returned in case that no value was found.
     * @return Default value if no value was associated with {@code key} in the shared preference
     * file, otherwise the value associated with {@code key}.
     */
    public static long getLong(String section, String key, long defaultValue) {
        // SharedPreferences throws ClassCastException if the stored value under this key has
        // another type.
        return preferences.getLong(buildKey(section, key), defaultValue);
    }


    /**
     * Store key-value pair. A section string and a key string will be concated to create a unique
     * SharedPreferences key in which the value will be placed.
     *
     * @param section Section string.
     * @param key Key within the section.
     * @param value Value to be associated with the above key.
     */
    public static void putBoolean(String section, String key, boolean value) {
        preferences.edit().putBoolean(buildKey(section, key), value).apply();
    }


    /**
     * Returns the value associated with {@code key} in the shared preference file or {@code
     * defaultValue} if there's no value for {@code key} or the file does not exist.
     *
     * @param section Section string.
     * @param key The same key given when the value was saved to SharedPreferences.
     * @param defaultValue Default value to be returned in case that no value was found.
     * @return Default value if no value was associated with {@code key} in the shared preference
     * file, otherwise the value associated with {@code key}.
     */
    public static boolean getBoolean(String section, String key, boolean defaultValue) {
        return preferences.getBoolean(buildKey(section, key), defaultValue);
    }

    /**
     * Returns the value associated with {@code key} in the shared preference file or {@code
     * defaultValue} if there's no value for {@code key} or the file does not exist.
     *
     * @param section section string.
     * @param key the same key given when the value was saved
     * @param defaultValue default value to be returned in case that no value was found
     * @return default value if no value was associated with {@code key} in the shared preference
     * file, otherwise the value associated with {@code key}.
     */
    public static String getString(String section, String key, String defaultValue) {
        return preferences.getString(buildKey(section, key), defaultValue);
    }

    /**
     * Store key-value pair. A section string and a key string will be concated to create a unique
     * SharedPreferences key in which the value will be placed.
     *
     * @param section Section string.
     * @param key Key within the section.
     * @param value Value to be associated with the above key.
     */
    public static void putString(String section, String key, String value) {
        preferences.edit().putString(buildKey(section, key), value).apply();
    }

    public static String buildKey(String section, String key) {
        // Example: section "user", key "id" gives "user$$id"; a null section gives "null$$id".
        // Keep "$$" out of sections and keys, or ("a$$b", "c") and ("a", "b$$c") both map to
        // "a$$b$$c".
        return section + "$$" + key;
    }
}
