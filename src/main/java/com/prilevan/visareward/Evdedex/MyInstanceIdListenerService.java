/*
 * When Firebase issues a new messaging token, starts RegistrationIntentService so the token is
 * registered again off the main thread.
 */
package com.prilevan.visareward.Evdedex;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyInstanceIdListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyInstanceIdListenerService";
    public MyInstanceIdListenerService() {
    }

    @Override
    public final void onNewToken(String s) {
        super.onNewToken(s);
        FirebaseInstanceId.getInstance().getToken();
        // No token goes into the intent, since the service reads the current one itself.
        Intent intent = new Intent(this,RegistrationIntentService.class);
        startService(intent);
    }
}
