/*
 * Checks the floating call widget shown while a call goes on elsewhere. A video call is rung and
 * minimised, and the launcher is brought back to the front, where the widget must appear. A drag
 * must move the widget by exactly the finger's offset, and a tap must bring the call screen back
 * while the call stays in progress. Each test gets a fresh app with camera and permissions from
 * CoAppTestSupport, and stop closes it.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.touch;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.views.WidgetButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The floating call widget on the app's other screens during a call. */
@RunWith(RobolectricTestRunner.class)
public class CoAppWidgetTest {
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        app = CoAppTestSupport.startAppWithCamera();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void minimisedCallShowsTheWidgetThatDragsAndLeadsBack() throws Exception {
        ActivityController<CallActivity> call = app.inVideoCall();
        click(call.get(), "coapp_button_close");
        waitFor(() -> call.get().isFinishing());
        // Robolectric does not advance lifecycles by itself, so the finished call screen is paused
        // and stopped by hand and the launcher is resumed.
        call.pause().stop();
        app.splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View window = app.splash.get().getWindow().getDecorView();
        WidgetButton widget = (WidgetButton) CoAppTestSupport.byDescription(window, "coapp_participant");
        assertTrue(CoApp.getInstance().isInCall());
        int[] before = new int[2];
        widget.getLocationInWindow(before);
        // A 300 ms drag by (-30, -40): the widget must end 30 px left and 40 px up of where it
        // was.
        touch(window, widget, -30, -40, 300);
        // Lets the frame that lays out the widget's new position run before its location is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int[] after = new int[2];
        widget.getLocationInWindow(after);
        assertArrayEquals(new int[] { before[0] - 30, before[1] - 40 }, after);

        touch(window, widget, 0, 0, 50);
        app.nextStarted(CallActivity.class);
        assertEquals(CoApp.CallState.IN_CALL, CoApp.getInstance().getCallState());
    }
}
