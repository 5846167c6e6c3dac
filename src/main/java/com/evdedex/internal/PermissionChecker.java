/*
 * Static link between the permission activity and the single PermissionSession. initialize creates
 * the session once, and the event methods forward only when the session exists, so events that
 * arrive before initialize are dropped.
 */
package com.evdedex.internal;

import android.app.Activity;

import com.evdedex.coapp.LPCoApp;

import java.util.Collection;

/**
 * Holds the shared permission session and passes the permission activity's events to it.
 */
public final class PermissionChecker {

    public static PermissionSession instance;

    /**
     * Creates the session on the first call; needs LPCoApp to be initialized.
     */
    public static void initialize() {
        if (instance == null) {
            // Built from the application context, so the long-lived shared session does not keep
            // an activity alive.
            instance = new PermissionSession(LPCoApp.getInstance().getApplicationContext(), new PermissionService(), new IntentProvider());
        }
    }

    static void onActivityReady(Activity activity) {
        if (instance != null) {
            instance.onActivityReady(activity);
        }
    }

    static void onActivityDestroyed(Activity activity) {
        if (instance != null) {
            instance.onActivityDestroyed(activity);
        }
    }

    static void onPermissionsRequested(Collection<String> granted, Collection<String> denied) {
        if (instance != null) {
            instance.onPermissionsRequested(granted, denied);
        }
    }
}
