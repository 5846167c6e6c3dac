/*
 * Provides small UI helpers: email validation, showing or hiding a TextView, choosing an intro
 * video resource for the screen density, and writing the app version into a label. The density and
 * version helpers reach resources and the package manager through AppBase.getInstance() rather
 * than through a passed Context. The build environment constant decides which version label format
 * is shown.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

public class AppUtils2
{
    /**
     * setVersionLabel compares this against each AppConfig.Environment value to pick the label
     * format and styling.
     */
    public final static int buildEnvironment = AppConfig.Environment.PRODUCTION;
    public static boolean debugEnabled = false;


    /**
     * Ordered from lowest to highest density; getVideoResIdForDensity returns an entry by index 0
     * to 2.
     */
    private static int[] videoIntroResIds = new int[]{
            R.raw.video_intro_h,
            R.raw.video_intro_xh,
            R.raw.video_intro_xxh
    };

    public static final boolean isValidEmail(CharSequence target)
    {
        // Null yields false; otherwise the whole sequence, not just a part of it, must match the
        // platform's EMAIL_ADDRESS pattern.
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void showText(TextView textView, String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    public static void hideText(TextView textView, String text) {
        textView.setVisibility(View.GONE);
        // The text is replaced even though the view is gone, so a later change to VISIBLE shows
        // this text.
        textView.setText(text);
    }

    public static int getVideoResIdForDensity(int modifier) {
        DisplayMetrics metrics = AppBase.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        // Densities not listed below, such as 420 dpi, keep this default index 1 (video_intro_xh).
        int density = 1;
        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_HIGH:
                density = 0;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = 1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = 0;
                break;
            // HIGH * 2 is 480 dpi and XHIGH * 2 is 640 dpi; both pick the largest video.
            case DisplayMetrics.DENSITY_HIGH * 2:
                density = 2;
                break;
            case DisplayMetrics.DENSITY_XHIGH * 2:
                density = 2;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = 1;
                break;
        }

        // The modifier steps down to smaller videos, and the index never goes below 0. For
        // example, 480 dpi with modifier 1 gives 2 - 1 = 1 (video_intro_xh), and 320 dpi with
        // modifier 2 gives max(0, -1) = 0 (video_intro_h).
        density = Math.max(0, density - modifier);
        return videoIntroResIds[density];
    }

    public static void setVersionLabel(TextView appVersionText, Context context)
    {
        try
        {
            String versionName;
            int versionCode = 0;
            PackageInfo packageInfo = AppBase.getInstance().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            String rowVersionText = "";

            // With a null label nothing is shown, although the package lookup has already run.
            if (appVersionText != null)
            {
                if (buildEnvironment == AppConfig.Environment.QA)
                {
                    rowVersionText = AppBase.getInstance().getResources().getString(R.string.version_QA) + " " + "V" + versionName + "-" + versionCode;
                } else if (buildEnvironment == AppConfig.Environment.DEV)
                {
                    rowVersionText = AppBase.getInstance().getResources().getString(R.string.version_DEV) + " " + "V" + versionName + "-" + versionCode;
                } else if (buildEnvironment == AppConfig.Environment.STAGE)
                {
                    rowVersionText = AppBase.getInstance().getResources().getString(R.string.version_STAGE) + " " + "V" + versionName + "-" + versionCode;
                } else
                {
                    // The production label reads like "V2.1-45 (P)" and gets its own colour,
                    // gravity and padding. It returns early, so the shared lines below apply only
                    // to the other environments, whose labels are their environment string
                    // followed by " V2.1-45".
                    rowVersionText = "V" + versionName + "-" + versionCode + " (P)";
                    appVersionText.setText(rowVersionText);
                    appVersionText.setTextSize(12);
                    appVersionText.setTextColor(appVersionText.getContext().getResources().getColor(R.color.text_color_inactive));
                    appVersionText.setBackgroundColor(Color.TRANSPARENT);
                    appVersionText.setGravity(Gravity.LEFT);
                    appVersionText.setPadding(20, 10, 0, 0);
                    return;
                }

                appVersionText.setText(rowVersionText);
                appVersionText.setTextSize(12);
            }
        } catch (PackageManager.NameNotFoundException e)
        {

        }
    }

}
