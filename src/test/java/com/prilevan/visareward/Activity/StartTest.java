/*
 * Drives SplashScreenActivity under Robolectric against a BankBackendServer that is started fresh
 * for each test, with its base URL written into default shared preferences. Each test sets what
 * the backend serves and builds the splash activity. It then polls with waitFor, draining the main
 * looper, until the configLoaded and listsLoaded flags are set, and fires the splash video's
 * completion by hand to move on. The checks cover the activity started next (MainActivity, or
 * DialogActivity with the force-update extra), the retry dialog after a failed config request, and
 * the welcome fragment MainActivity shows. onWifi, waitFor and finishVideo are package-level, so
 * other tests in the package can share them.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.WelcomeScreenFragment;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starting the app: launcher, config and lists from the bank backend, version check, welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Created in startBackend and stopped in stopBackend, so every test talks to its own server;
     * tests change the config values, config id or latest version on it before building the
     * activity.
     */
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The fake network is registered before the backend and any activity exist, so
        // ConnectivityManager already reports Wi-Fi as connected when the app first asks.
        onWifi();
        backend = new BankBackendServer();
        backend.start();
        // commit() writes synchronously, so the backend URL is stored under PREFERENCE_KEY before
        // any test builds an activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BankBackendServer.PREFERENCE_KEY, backend.getBaseUrl()).commit();
    }

    @After
    public void stopBackend() {
        // Stopping the server after every test keeps one test's server from answering the next
        // test's requests.
        backend.stop();
    }

    /** A connected Wi-Fi network and an idle mobile one, named as a device names them. */
    static void onWifi() {
        // Robolectric's ShadowConnectivityManager lets the test set both the per-type entries and
        // the active network; the active one is the same wifi object registered for TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile is registered too but disconnected, so a lookup by TYPE_MOBILE finds an entry
        // that is down rather than none.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        connectivity.setActiveNetworkInfo(wifi);
    }

    /**
     * Keeps the detailed state and the state in agreement: connected true gives CONNECTED for
     * both, false gives DISCONNECTED for both; subtype 0 and the available flag true are fixed for
     * every call.
     */
    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is written straight into the private mTypeName field by reflection, so
        // getTypeName() returns the given name, for example "WIFI".
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Polls the condition and idles the main looper between checks, so callbacks posted to it run;
     * the test fails with "timed out" once 15 seconds of wall-clock time have passed. A condition
     * that is already true returns at once, without idling.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The 10 ms sleep gives background threads time to finish work and post their results
            // to the main looper before the next check.
            Thread.sleep(10);
        }
    }

    /**
     * Simulates the end of the splash video by calling the completion listener that the
     * VideoView's shadow captured, passing null as the MediaPlayer argument.
     */
    static void finishVideo(SplashScreenActivity splash) {
        VideoView video = splash.findViewById(R.id.fullscreen_content);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void launcherReachesWelcomeScreenWithServedConfig() throws Exception {
        // Both the Es and En flight URLs are served, and the check below accepts either one as the
        // stored flights URL.
        backend.setConfigValue("flightsUrlEs", backend.getBaseUrl() + "web/vuelos");
        backend.setConfigValue("flightsUrlEn", backend.getBaseUrl() + "web/flights-en");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.configLoaded && splash.listsLoaded);
        // Every test follows the same order: wait for the config and lists, then end the video,
        // then wait for what the splash starts next.
        finishVideo(splash);
        // peek leaves the intent in the queue, so getNextStartedActivity below still takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        String flights = AppPrefs.getUrlFlights(splash);
        assertTrue(flights, flights.equals(backend.getBaseUrl() + "web/vuelos")
                || flights.equals(backend.getBaseUrl() + "web/flights-en"));
        // AppBase.pendingItems is static state filled during the splash flow; 4 is the count
        // expected with the backend's default data.
        assertEquals(4, AppBase.pendingItems.size());

        // MainActivity is built from the very intent the splash started, so any extras the splash
        // put on it reach the new activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the work posted during setup, such as fragment transactions, before the
        // fragment lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertTrue(String.valueOf(shown), shown instanceof WelcomeScreenFragment);
    }

    @Test
    public void failedConfigRequestOffersRetry() throws Exception {
        // Serving under a config id other than BankBackendServer.CONFIG_ID makes the config
        // request fail; the test then expects a showing dialog and configLoaded still false.
        backend.setConfigId("another-config");
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!splash.configLoaded);

        // The expected id is restored before back_alert is tapped, so the retried request succeeds
        // and both flags end up set.
        backend.setConfigId(BankBackendServer.CONFIG_ID);
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(R.id.back_alert).performClick();
        waitFor(() -> splash.configLoaded && splash.listsLoaded);
    }

    @Test
    public void newerPublishedVersionForcesTheUpdate() throws Exception {
        // With 1.0.1 published as the latest version, the test expects forceUpdate to be set and
        // DialogActivity to be started with alertForceUpdate true.
        backend.setLatestVersion("1.0.1");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.configLoaded && splash.listsLoaded);
        finishVideo(splash);
        waitFor(() -> splash.forceUpdate);
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getBooleanExtra("alertForceUpdate", false));
    }

    @Test
    public void sameVersionDoesNotForceTheUpdate() throws Exception {
        // With the backend's default latest version, the splash still starts its next activity,
        // forceUpdate stays false and DialogActivity has no current instance.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.configLoaded && splash.listsLoaded);
        finishVideo(splash);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(!splash.forceUpdate);
        assertNull(DialogActivity.getCurrent());
    }
}
