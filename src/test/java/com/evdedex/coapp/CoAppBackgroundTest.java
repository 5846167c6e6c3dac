/*
 * Drives a co-app call into the background through the shared CoAppTestSupport harness, which is
 * started fresh before each test and stopped after it, and checks what the notification manager
 * holds. One test hides the call and splash screens, finds the call notification and fires its
 * Hangup action to end the session. The other destroys both screens and shows that the call and
 * its notification outlive them.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdedex.coapp.callview.CallActivity;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The call while the app is in the background: its notification, and the notification's Hangup. */
@RunWith(RobolectricTestRunner.class)
public class CoAppBackgroundTest {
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
    public void backgroundShowsTheCallNotificationWhoseHangupEndsTheCall() throws Exception {
        ActivityController<CallActivity> call = app.inVideoCall();
        // Pausing and stopping both the call screen and the splash leaves no activity of the app
        // in front, which is the state the call notification is checked in.
        call.pause().stop();
        app.splash.pause().stop();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the fixed id it is posted under; a null here means nothing
        // was posted for the call.
        Notification shown = shadowOf(notifications).getNotification(356801);
        assertNotNull(shown);
        // titled with the app's own name (a library's app_name must not win when resources are linked)
        assertEquals("Visa Rewards", shadowOf(shown).getContentTitle().toString());
        Notification.Action hangup = shown.actions[0];
        assertEquals("Hangup", hangup.title.toString());

        // The action's PendingIntent may carry a stack of activity intents; the last one is the
        // one that would end up in front, so the call screen is started with it.
        Intent[] stack = shadowOf(hangup.actionIntent).getSavedIntents();
        app.show(CallActivity.class, stack[stack.length - 1]);
        waitFor(() -> !CoAppAgent.sessionRunning() && CoApp.getInstance().getCallState() == CoApp.CallState.NO_CALL);
        assertFalse(CoApp.getInstance().isInCall());
    }

    @Test
    public void backingOutOfTheAppDuringTheCallKeepsItsNotification() throws Exception {
        // close() runs the lifecycle through to destroy, unlike the pause and stop of the other
        // test, so this checks that destroying the screens does not end the call.
        app.inVideoCall().close();
        app.splash.close();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(CoApp.getInstance().isInCall());
        assertNotNull(shadowOf(notifications).getNotification(356801));
    }
}
