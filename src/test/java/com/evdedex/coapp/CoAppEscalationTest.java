/*
 * Puts each test into a video call, then has the agent stub offer screen sharing. escalation()
 * returns the prompt activity the offer starts. acceptAndAskConsent() accepts that prompt, waits
 * for the agent to record the screen permission and returns the screen-capture consent activity
 * the app starts next. The tests answer the consent by backing out, cancelling or granting, then
 * check the accepted permissions, the kept projection data and the screencast stream that result.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdedex.coapp.activity.ScreencastIntentActivity;
import com.evdedex.coapp.views.DialogActivity;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.prilevan.stubs.CoAppAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.webrtc.MediaStream;

/**
 * An escalation during a call, and the screen-capture consent it leads to. On a phone's screen:
 * the prompt's buttons don't fit Robolectric's default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoAppEscalationTest {
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        app = CoAppTestSupport.startAppWithCamera();
        app.inVideoCall();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Finds the local stream labelled screencast, or returns null while none is being shared.
     */
    private static MediaStream screencast() {
        for (MediaStream stream : CoAppRTCClient.getInstance().getLocalStreams()) {
            if (stream.label().equals("screencast")) {
                return stream;
            }
        }
        return null;
    }

    /** The agent asks to see the screen; the app shows the escalation prompt. */
    private DialogActivity escalation() throws Exception {
        assertTrue(CoAppAgent.offer("{\"permissions\":\"screen\",\"user\":{\"name\":\"Ann Agent\",\"avatar\":\"default\"}}"));
        return app.show(DialogActivity.class, app.nextStarted(DialogActivity.class)).get();
    }

    /** Accepts the escalation and shows the consent prompt the app then asks for. */
    private ScreencastIntentActivity acceptAndAskConsent() throws Exception {
        DialogActivity dialog = escalation();
        click(dialog, "coapp_button_escalation_accept");
        assertTrue(dialog.isFinishing());
        waitFor(() -> CoAppAgent.acceptedPermissions().contains("screen"));
        return app.show(ScreencastIntentActivity.class, app.nextStarted(ScreencastIntentActivity.class)).get();
    }

    /**
     * Refusals first: once granted, the app keeps the projection data for later shares and asks
     * no more.
     */
    @Test
    public void consentRefusedOrBackedOutDropsTheScreenAndGrantedSharesIt() throws Exception {
        ScreencastIntentActivity consent = acceptAndAskConsent();
        // Backing out of the consent screen must withdraw the screen permission and leave the call
        // up.
        consent.onBackPressed();
        waitFor(() -> !CoAppAgent.acceptedPermissions().contains("screen"));
        assertFalse(LPCoApp.getInstance().hasScreenShareData());
        assertTrue(CoApp.getInstance().isInCall());

        consent = acceptAndAskConsent();
        Intent prompt = shadowOf(consent).getNextStartedActivityForResult().intent;
        // The consent activity asked for capture permission with a result-returning intent;
        // answering it with RESULT_CANCELED is the second way to refuse.
        shadowOf(consent).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        waitFor(() -> !CoAppAgent.acceptedPermissions().contains("screen"));
        assertFalse(LPCoApp.getInstance().hasScreenShareData());

        consent = acceptAndAskConsent();
        prompt = shadowOf(consent).getNextStartedActivityForResult().intent;
        // RESULT_OK with data must finish the consent screen and produce a screencast stream with
        // one enabled video track.
        shadowOf(consent).receiveResult(prompt, Activity.RESULT_OK, new Intent("projection"));
        assertTrue(consent.isFinishing());
        waitFor(() -> screencast() != null && screencast().videoTracks.size() == 1 && screencast().videoTracks.get(0).enabled());
        assertTrue(LPCoApp.getInstance().hasScreenShareData());
        // The capturer, once started, switches the share toggle back on.
        waitFor(() -> CoAppRTCClient.getInstance().getDeviceToggle(CoAppRTCClient.DeviceToggle.COAPP, false));
    }

    @Test
    public void declinedEscalationKeepsTheCallAsItWas() throws Exception {
        DialogActivity dialog = escalation();
        click(dialog, "coapp_button_escalation_decline");
        assertTrue(dialog.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // After a declined escalation, the accepted permissions are still those of the video call.
        assertEquals("audio,camera", CoAppAgent.acceptedPermissions());
        assertTrue(CoApp.getInstance().isInCall());
    }

    @Test
    public void escalationWithNoScreenShownIsDeclined() throws Exception {
        // Closing every screen the harness showed, and the splash, leaves the app with nothing in
        // front, so the offer has no screen to prompt on.
        for (ActivityController<? extends Activity> shown : app.shown) {
            shown.close();
        }
        app.splash.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CoAppAgent.offer("{\"permissions\":\"screen\",\"user\":{\"name\":\"Ann Agent\",\"avatar\":\"default\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // No pending offer left means the offer was settled without any prompt, while the call
        // stays up.
        assertNull(CoAppAgent.pendingOffer());
        assertTrue(CoApp.getInstance().isInCall());
    }
}
