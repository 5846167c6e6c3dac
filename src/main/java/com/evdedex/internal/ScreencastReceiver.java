package com.evdedex.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evdedex.coapp.activity.ScreencastIntentActivity;

/**
 * BroadcastReceiver for the result broadcast of ScreencastIntentActivity
 */
public class ScreencastReceiver extends BroadcastReceiver {
    private static final String TAG = CoAppLog.tagFor(ScreencastReceiver.class);

    /**
     * The sender and createFilter() must both use this value, the activity's canonical name plus
     * "_broadcast".
     */
    public static final String SCREENCAST_ACTION = ScreencastIntentActivity.class.getCanonicalName() + "_broadcast";

    private boolean received;
    protected Intent data;
    protected boolean success;

    public static IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCREENCAST_ACTION);
        return intentFilter;

    }

    /**
     * received is set for every broadcast, failures included. success is never reset to false, so
     * a reused receiver keeps an earlier result.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Received is true while data has been passed,
        // data is automatically stored on the object for access by the caller
        received = true;
        // Only an explicit "success" extra that is true stores data; a missing extra counts as
        // failure.
        if (intent.hasExtra("success") && intent.getBooleanExtra("success", false)) {
            data = intent.getParcelableExtra("data");
            success = true;
        }
        else {
            CoAppLog.logNotice(TAG, "Invalid data received! Skipping");
        }
    }
}
