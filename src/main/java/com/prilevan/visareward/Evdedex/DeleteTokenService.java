/*
 * Runs on the IntentService worker thread to delete the app's Firebase instance ID, then clears
 * the "registration_id" entry in the default shared preferences. An IOException from the delete
 * jumps past the preference edit, so the stored id is only cleared after the delete succeeds.
 */
package com.prilevan.visareward.Evdedex;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteTokenService extends IntentService
{
    public static final String SERVICE_NAME = "DeleteTokenService";

    public DeleteTokenService()
    {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try {
            String NotificationToken =getRegistrationId();

            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            // deleting the instance id is not allowed on the main thread
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IOException("MAIN_THREAD");
            }
            instanceID.deleteInstanceId();

            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // An empty string, not removal, marks the id as cleared, so getRegistrationId
            // afterwards returns "" rather than null.
            edit.putString("registration_id", "");
            edit.apply();

            String NotificationToken2 =getRegistrationId();
            String InstanceID = FirebaseInstanceId.getInstance().getToken();


        }
        catch (IOException e){

        }

    }

    private String getRegistrationId(){
        String registrationId = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when the key was never written; "" once onHandleIntent has cleared it.
        registrationId = prefs.getString("registration_id", null);
        return registrationId;
    }
}
