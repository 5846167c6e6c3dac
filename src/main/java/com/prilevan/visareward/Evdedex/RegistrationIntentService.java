package com.prilevan.visareward.Evdedex;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evdedex.internal.ddp;
import com.evdedex.internal.la;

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
            // String literals are interned, so this lock is one object shared JVM-wide with any
            // code that locks an equal literal.
            synchronized (SERVICE_NAME)
            {
                ddp.a("YOUR_BRAND_ID", "com.prilevan.visareward", FirebaseInstanceId.a().d());
            }

        }
        catch (Exception e)
        {

        }

        // Sent even when registration threw, so "registrationComplete" listeners always get a
        // reply.
        Intent registrationComplete = new Intent("registrationComplete");
        la.a(this).a(registrationComplete);
    }
}
