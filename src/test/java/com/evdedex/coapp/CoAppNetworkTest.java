/*
 * Simulates the network being lost and coming back during a video call, and checks the toasts the
 * call view shows. network(boolean) sets the Wi-Fi network that the co-app's ConnectivityManager
 * reports and sends the connectivity broadcast from the co-app's context. The second test reports
 * no network at all and has to deliver the broadcast by another route.
 */
package com.evdedex.coapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The network lost and back during a call. */
@RunWith(RobolectricTestRunner.class)
public class CoAppNetworkTest {
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        app = CoAppTestSupport.startAppWithCamera();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The device's network changes as the co-app sees it, and the system announces it. */
    private static void network(boolean connected) {
        // Uses the context the co-app was started with, because that is the context whose
        // ConnectivityManager it queries.
        Context coApp = LPCoApp.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) coApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(CoAppTestSupport.network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        coApp.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idles the main looper so the receiver has run and shown its toast before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkLostAndBackDuringTheCallTellsTheUserAndRejoins() throws Exception {
        app.inVideoCall();
        network(false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coapp_callview_notification_lost_network), ShadowToast.getTextOfLatestToast());
        network(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coapp_callview_notification_re_established), ShadowToast.getTextOfLatestToast());
        assertTrue(CoApp.getInstance().isInCall());
        // Rejoining must keep the camera among the accepted permissions.
        assertTrue(CoAppAgent.acceptedPermissions().contains("camera"));
    }

    @Test
    public void noNetworkLeftDuringTheCallTellsTheUser() throws Exception {
        app.inVideoCall();
        Context coApp = ((ContextWrapper) LPCoApp.getInstance().getApplicationContext()).getBaseContext();
        // A null active network means no network at all, rather than the disconnected one that
        // network(false) reports.
        shadowOf((ConnectivityManager) coApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The co-app's receiver is registered where the co-app started: the first test's instrumentation.
        android.app.ActivityThread thread = ReflectionHelpers.getField(coApp, "mMainThread");
        ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "sendBroadcast",
                ClassParameter.from(Intent.class, new Intent("android.net.conn.CONNECTIVITY_CHANGE")), ClassParameter.from(Context.class, coApp));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coapp_callview_notification_lost_network), ShadowToast.getTextOfLatestToast());
    }
}
