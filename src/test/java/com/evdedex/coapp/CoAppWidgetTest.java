package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.views.WidgetButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    private static MotionEvent touch(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    @Test
    public void minimisedCallShowsTheWidgetThatDragsAndLeadsBack() throws Exception {
        ActivityController<CallActivity> call = app.inVideoCall();
        click(call.get(), "coapp_button_close");
        waitFor(() -> call.get().isFinishing());
        call.pause().stop();
        app.splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = app.splash.get().getWindow().getDecorView();
        WidgetButton widget = (WidgetButton) CoAppTestSupport.byDescription(decor, "coapp_participant");
        assertTrue(widget != null && widget.isShown());
        assertTrue(CoApp.getInstance().isInCall());

        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) widget.getLayoutParams();
        int right = place.rightMargin;
        long down = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 10, 10));
        widget.dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_MOVE, 5, 10));
        widget.dispatchTouchEvent(touch(down, down + 300, MotionEvent.ACTION_UP, 5, 10));
        assertNotEquals(right, ((RelativeLayout.LayoutParams) widget.getLayoutParams()).rightMargin);

        down = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 10, 10));
        widget.dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_UP, 10, 10));
        app.nextStarted(CallActivity.class);
        assertEquals(CoApp.CallState.IN_CALL, CoApp.getInstance().getCallState());
    }
}
