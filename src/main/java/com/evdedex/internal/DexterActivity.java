/*
 * Hands itself to PermissionChecker when created and again when a new intent reaches the running
 * instance, and tells it when destroyed, so the checker always knows which activity to ask
 * through.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible activity that asks for the runtime permissions of the shared permission session and
 * reports the answers to it.
 */
public final class DexterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionChecker.onActivityReady(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PermissionChecker.onActivityReady(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionChecker.onActivityDestroyed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result, as when the result array comes back shorter,
            // is counted as denied; requestCode is ignored.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every requested permission ends up in exactly one of the two lists.
        PermissionChecker.onPermissionsRequested(granted, denied);
    }
}
