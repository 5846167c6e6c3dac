package com.evdedex.coapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.coapp.callview.CallActivity;
import com.prilevan.visareward.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoAppSessionTest {

    @Test
    public void messagingBroadcastStartsSessionThatRings() throws Exception {
        CoAppTestSupport app = CoAppTestSupport.startApp();
        try {
            Intent message = new Intent(RuntimeEnvironment.getApplication().getString(R.string.messaging_sdk_coapp_intent_key));
            message.putExtra("message", CoAppTestSupport.sessionWithCall("video", "Ann Agent"));
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(message);
            Intent ringing = app.nextStarted(CallActivity.class);
            assertEquals(CoApp.CallState.RINGING, CoApp.getInstance().getCallState());
        } finally {
            app.stop();
        }
    }
}
