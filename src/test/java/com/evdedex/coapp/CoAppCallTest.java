package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.byDescription;
import static com.evdedex.coapp.CoAppTestSupport.shownStreams;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.R;

import org.junit.After;
import org.webrtc.MediaStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The call screen: invitation, accepting video, the in-call controls and the media they drive. */
@RunWith(RobolectricTestRunner.class)
public class CoAppCallTest {
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app = CoAppTestSupport.startApp();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void acceptingVideoShowsTheCallWithTheRemoteStream() throws Exception {
        ActivityController<CallActivity> call = app.ringing("audio|camera", "Ann Agent");
        CallActivity screen = call.get();
        TextView name = screen.findViewById(R.id.textViewCallerName);
        assertEquals("Ann Agent", name.getText().toString());

        byDescription(screen.getWindow().getDecorView(), "coapp_button_call_accept2").findViewById(R.id.coapp_btn).performClick();
        waitFor(() -> CoApp.getInstance().isInCall());
        waitFor(() -> CoAppAgent.signals().length >= 2);
        String[] signals = CoAppAgent.signals();
        assertTrue(Arrays.toString(signals), signals[signals.length - 2].contains("\"type\":\"answer\""));
        assertTrue(CoAppAgent.acceptedPermissions(), CoAppAgent.acceptedPermissions().contains("camera"));
        waitFor(() -> CoAppRTCClient.getInstance().getRemoteStreams().size() == 1);
        MediaStream remote = CoAppRTCClient.getInstance().getRemoteStreams().get(0);
        View window = screen.getWindow().getDecorView();
        waitFor(() -> shownStreams(window).stream().anyMatch(v -> v.getStream() == remote));
    }
}
