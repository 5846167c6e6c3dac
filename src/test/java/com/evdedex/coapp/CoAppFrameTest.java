/*
 * Shares the screen through a call that asks for remote control, then puts a plain TestActivity in
 * front to check the co-browse frame laid over it. Agent taps, given as fractions of the display,
 * must land on views and leave a ripple. The customer's own touches on the frame must reach the
 * agent as fractions too.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdedex.coapp.activity.ScreencastIntentActivity;
import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.internal.RippleView;
import com.evdedex.internal.ViewHelper;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The co-browse frame while the screen is shared: the agent's remote control, the customer's own touches. */
@RunWith(RobolectricTestRunner.class)
public class CoAppFrameTest {
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        // Camera and microphone are granted here because this test starts with startApp rather
        // than startAppWithCamera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app = CoAppTestSupport.startApp();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void sharedScreenTakesRemoteTapsAndSendsLocalTouches() throws Exception {
        ActivityController<CallActivity> call = app.ringing("control", "Ann Agent");
        assertFalse("no remote control before the screen is shared", CoAppAgent.touch(0.5f, 0.5f));
        // Read before accepting: projection data kept from an earlier grant in the same process
        // means no consent screen will be started.
        boolean consentAsked = !LPCoApp.getInstance().hasScreenShareData();
        click(call.get(), "coapp_button_call_accept2");
        if (consentAsked) {
            ScreencastIntentActivity consent = app.show(ScreencastIntentActivity.class, app.nextStarted(ScreencastIntentActivity.class)).get();
            shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent("projection"));
        }
        waitFor(() -> CoApp.getInstance().isInCall() && CoAppRTCClient.getInstance().getDeviceToggle(CoAppRTCClient.DeviceToggle.COAPP, false));
        call.pause().stop();

        // The customer goes on in the app: the frame covers that screen and the agent may control it.
        TestActivity screen = app.show(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls with a point outside the 0 to 1 range, off every view, until the agent's touches
        // are accepted.
        waitFor(() -> CoAppAgent.touch(-1f, -1f));
        View button = screen.findViewById(R.id.test_button);
        assertTrue(button.isShown());
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        Point display = ViewHelper.getDisplaySize();
        // The button's centre in pixels divided by the display size; a centre 360 px across on a
        // 720 px wide display gives an x fraction of 0.5.
        assertTrue(CoAppAgent.touch((at[0] + button.getWidth() / 2f) / display.x, (at[1] + button.getHeight() / 2f) / display.y));
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The ripple is added as the decor view's last child, so it draws above the screen's own
        // views.
        assertTrue("the agent's tap shows its ripple", decor.getChildAt(decor.getChildCount() - 1) instanceof RippleView);

        View frame = CoAppTestSupport.frameOf(screen);
        assertNotNull(frame);
        long down = SystemClock.uptimeMillis();
        // A touch at half the width and a quarter of the height must reach the agent as 0.5 and
        // 0.25, to within 0.01.
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, display.x / 2f, display.y / 4f, 0));
        assertEquals(0.5f, CoAppAgent.lastTouch()[0], 0.01f);
        assertEquals(0.25f, CoAppAgent.lastTouch()[1], 0.01f);
    }
}
