/*
 * Stores and reads the signed-in user's profile values, feature flags and server-supplied URLs as
 * key/value pairs in one private SharedPreferences file, whose name comes from a string resource.
 * Every accessor reopens that file through getPrefs. LoginPrefs uses the same file, so both
 * classes share one key space and must keep their keys distinct. Each setter writes one key with a
 * synchronous commit and returns true whatever the commit reports. Each getter returns null, or
 * false for flags, when the key was never written.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevan.visareward.R;

import java.util.HashMap;
import java.util.Set;

/**
 * This class provide methods to manage the App preferences values.
 */
public final class AppPrefs
{

    /**
     * Reads "user_email"; the separate "user_email_touch" key is handled by LoginPrefs.
     */
    public static String getUserEmail(Context context)
    {
        return AppPrefs.getPrefs(context).getString("user_email", null);
    }

    /**
     * The token of the remembered login (LoginPrefs' first-login token, stored when the user keeps
     * the biometric login); null until one is stored.
     */
    public static String getSessionToken(Context context)
    {
        // Reads the same "first_login_token" entry that LoginPrefs.setFirstLoginToken writes, so
        // the two classes stay in step without a second copy.
        return LoginPrefs.getFirstLoginToken(context);
    }

    public static String getNameUser(Context context)
    {
        return AppPrefs.getPrefs(context).getString("name_user", null);
    }

    public static Boolean setUserEmail(Context context, String email)
    {
        // commit() blocks the calling thread until the write finishes. Its success flag is ignored
        // and true is returned regardless, so callers cannot tell a failed write from a good one.
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("user_email", email);
        editor.commit();
        return true;
    }

    public static Boolean setNameUser(Context context, String name)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("name_user", name);
        editor.commit();
        return true;
    }

    public static HashMap getUserInfoMap(Context context)
    {
        // Builds the map from the "name_user_set" string set, independently of the single
        // "user_email" and "name_user" keys. An absent or empty set yields an empty map, never
        // null.
        Set<String> infoSet = AppPrefs.getPrefs(context).getStringSet("name_user_set", null);
        HashMap infoMap = new HashMap<>();
        if (infoSet != null && !infoSet.isEmpty())
        {
            Object[] strings = infoSet.toArray();
            for (Object s : strings)
            {
                String value = (String) s;
                if (value.contains("@"))
                {
                    infoMap.put("user_email", value);
                } else
                {
                    infoMap.put("name_user", value);
                }
            }
        }
        return infoMap;
    }

    public static Boolean setUserId(Context context, String userId)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("user_id", userId);
        editor.commit();
        return true;
    }

    public static String getUserId(Context context)
    {
        return AppPrefs.getPrefs(context).getString("user_id", null);
    }

    public static boolean isActiveSwitch(Context context)
    {
        return AppPrefs.getPrefs(context).getBoolean("active_switch", false);
    }

    public static Boolean setActiveSwitch(Context context, boolean value)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putBoolean("active_switch", value);
        editor.commit();
        return true;
    }

    public static Boolean setSaltUniversal(Context context, String saltUniversal)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("salt_universal", saltUniversal);
        editor.commit();
        return true;
    }

    public static Boolean setLoginWithBiometric(Context context, boolean value)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putBoolean("login_with_biometric", value);
        editor.commit();
        return true;
    }

    /**
     * Returns the SharedPreferences object.
     *
     * @param context Context
     * @return SharedPreferences
     */
    public static SharedPreferences getPrefs(Context context)
    {
        // Opens the file in MODE_PRIVATE under the name held in R.string.preference_file_key.
        // Every other accessor here and in LoginPrefs goes through this call, so changing that
        // resource moves all stored values to a new, empty file.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static Boolean setOneTouchChatBrandId(Context context, String brandId)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("ONETOUCH_CHAT_BRAND_ID", brandId);
        editor.commit();
        return true;
    }

    /*
    Flights, hotels and concierge URLs
     */
    public static String getUrlFlights(Context context)
    {
        // Returns null until setUrlFlights has stored a value; the hotels and concierge URLs below
        // follow the same get/set pattern under their own keys.
        return AppPrefs.getPrefs(context).getString("URL_FLIGHTS", null);
    }

    public static Boolean setUrlFlights(Context context, String url)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("URL_FLIGHTS", url);
        editor.commit();
        return true;
    }

    public static String getUrlHotels(Context context)
    {
        return AppPrefs.getPrefs(context).getString("URL_HOTELS", null);
    }

    public static Boolean setUrlHotels(Context context, String url)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("URL_HOTELS", url);
        editor.commit();
        return true;
    }

    public static String getUrlConcierge(Context context)
    {
        return AppPrefs.getPrefs(context).getString("URL_CONCIERGE", null);
    }

    public static Boolean setUrlConcierge(Context context, String url)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("URL_CONCIERGE", url);
        editor.commit();
        return true;
    }

    public static Boolean setLanguageCode(Context context, String languageCode)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("LANGUAGE_CODE", languageCode);
        editor.commit();
        return true;
    }

    /*
    Terms and Conditions URL
     */
    public static Boolean setUrlTerms(Context context, String url)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("URL_TERMS", url);
        editor.commit();
        return true;
    }
}
