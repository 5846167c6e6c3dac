/*
 * Each method passes its arguments straight to ContextCompat or ActivityCompat, which behave the
 * same across platform versions. PermissionSession makes every permission query and request
 * through an instance of this class.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The platform's runtime permission calls.
 */
public class PermissionService {

    int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * PermissionSession reads a false result after a denial as a permanent denial.
     */
    boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
