/*
 * Handles each start request on a worker thread. It passes three values to
 * LpSdk.registerPushToken: the brand id stored in AppPrefs, the package name and the current
 * Firebase token. It then announces "registrationComplete" through LocalBroadcastManager.
 */
package com.prilevan.visareward.Evdedex;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.LpSdk;

public class RegistrationIntentService extends IntentService
{
    private static final String SERVICE_NAME = "RegistrationIntentService";

    public RegistrationIntentService()
    {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Locks on the constant string, which is interned, so registrations in this process
            // run one at a time.
            synchronized (SERVICE_NAME)
            {
                LpSdk.registerPushToken(AppPrefs.getPrefs(this).getString("ONETOUCH_CHAT_BRAND_ID", null), "com.prilevan.visareward", FirebaseInstanceId.getInstance().getToken());
            }

        }
        catch (Exception e)
        {

        }

        // Sent even when registration threw, so listeners get the broadcast either way.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
