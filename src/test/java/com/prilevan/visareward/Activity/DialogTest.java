package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** DialogActivity: the forced update from the splash version check, and the no-connection alert. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * Created anew in startBackend for each test and stopped in stopBackend; the tests use it to
     * set the reported version and to reach the welcome screen.
     */
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Both alerts write their message into the same textAlert2 view, so one reader serves both
     * tests.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textAlert2)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheUpdateThatOpensTheStore() throws Exception {
        // Set before the splash is built, so its version check sees 2.0.0 and takes the
        // forced-update path.
        backend.setLatestVersion("2.0.0");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LoginSteps.waitFor(() -> splash.configLoaded && splash.listsLoaded);
        StartTest.finishVideo(splash);
        // forceUpdate is awaited only after the video has ended; the dialog's intent is then the
        // next one the application started.
        LoginSteps.waitFor(() -> splash.forceUpdate);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, opened).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.update_app), dialogText(dialog));
        // Back must not dismiss the forced update: the dialog is still showing afterwards.
        host.onBackPressed();
        assertTrue(dialog.isShowing());

        // The button opens the store page and ends the process: the exit is stopped here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so the click and the restore below go ahead; only
        // checkExit throws, turning the exit into a SecurityException that the catch swallows.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.back_alert).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so a failing click cannot leave exits blocked for later tests.
            System.setSecurityManager(previous);
        }
        // The store intent is already recorded on the host when the click ends in the thrown
        // exception, so it can be read after the exit.
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.prilevan.visareward", store.getDataString());
    }

    @Test
    public void lostNetworkShowsTheAlertUntilItIsBack() throws Exception {
        MainActivity main = LoginSteps.launchToWelcome(backend);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection state; the broadcast below makes the app
        // check it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idling it lets the receiver run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), opened.getComponent().getClassName());
        // The extra is false for this intent, which selects the connection alert instead of the
        // update.
        assertFalse(opened.getBooleanExtra("alertForceUpdate", false));

        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, opened).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.alert_connection_description), dialogText(dialog));
        // A second loss while the alert is up opens no other one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(host, DialogActivity.getCurrent());

        // Restores an active network; the next broadcast then finishes the host and clears
        // DialogActivity.getCurrent.
        StartTest.onWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertNull(DialogActivity.getCurrent());
    }
}
