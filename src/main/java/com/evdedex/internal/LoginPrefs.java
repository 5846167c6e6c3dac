/*
 * Keeps the remembered-login values (a username, an email, a login switch flag and a token) in the
 * same SharedPreferences file as AppPrefs, by going through AppPrefs.getPrefs. Its keys differ
 * from AppPrefs' keys, so the remembered email in "user_email_touch" is stored apart from the
 * profile email in "user_email". AppPrefs.getSessionToken reads the token that setFirstLoginToken
 * writes.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class LoginPrefs
{
    public static String getUserName(Context context)
    {
        return AppPrefs.getPrefs(context).getString("user_name_touch", null);
    }

    public static Boolean setUserName(Context context, String userName)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("user_name_touch", userName);
        editor.commit();
        return true;
    }

    public static String getUserEmail(Context context)
    {
        return AppPrefs.getPrefs(context).getString("user_email_touch", null);
    }

    public static Boolean setUserEmail(Context context, String email)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("user_email_touch", email);
        editor.commit();
        return true;
    }

    public static Boolean getSwitchLogin(Context context)
    {
        // Returns false, boxed, when the flag was never written.
        return AppPrefs.getPrefs(context).getBoolean("switch_login", false);
    }

    public static Boolean setSwitchLogin(Context context, boolean value)
    {
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putBoolean("switch_login", value);
        editor.commit();
        return true;
    }

    public static String getFirstLoginToken(Context context)
    {
        return AppPrefs.getPrefs(context).getString("first_login_token", null);
    }

    public static Boolean setFirstLoginToken(Context context, String token)
    {
        // Commits synchronously and returns true whether or not the write succeeded.
        SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
        editor.putString("first_login_token", token);
        editor.commit();
        return true;
    }


}
