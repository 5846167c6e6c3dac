/*
 * Builds the app under Robolectric for the co-app tests. startApp puts the device on Wi-Fi, starts
 * a BankBackendServer, stores its base URL in the default shared preferences under the server's
 * key, and sets up the launcher activity. A test instance keeps that server, the launcher's
 * controller and every controller opened through show. stop ends any running agent session, closes
 * those screens newest first and then stops the server. The static helpers ring calls through the
 * messaging broadcast and find started activities on both the application and the context LPCoApp
 * keeps. They also drive views by content description with real touch events, while waitFor and
 * nextStarted idle the main looper between polls.
 */
package com.evdedex.coapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.coapp.callview.CallActivity;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Activity.SplashScreenActivity;

import com.evdedex.coapp.views.CoAppButton;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.coapp.webrtc.MediaStreamSurfaceView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app at its launcher with the bank backend stand-in, for the co-app tests. */
class CoAppTestSupport {
    /**
     * Started in startApp and stopped last in stop, after every screen has closed.
     */
    final BankBackendServer backend = new BankBackendServer();
    ActivityController<SplashScreenActivity> splash;
    /**
     * Controllers opened through show, in opening order; stop walks the list backwards so later
     * screens close before the ones under them.
     */
    final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** startApp on a device with a camera, camera and microphone permissions granted. */
    static CoAppTestSupport startAppWithCamera() throws Exception {
        // Permissions and the camera feature are set before startApp runs, so they already hold
        // when the launcher and any call screen are set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return startApp();
    }

    /**
     * The network and the server URL are in place before the launcher's setup runs, so anything it
     * does on creation already finds them.
     */
    static CoAppTestSupport startApp() throws Exception {
        CoAppTestSupport app = new CoAppTestSupport();
        onWifi();
        app.backend.start();
        // commit writes synchronously, unlike apply, so the URL is stored before the launcher is
        // built on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BankBackendServer.PREFERENCE_KEY, app.backend.getBaseUrl()).commit();
        app.splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // What an earlier test's call started there is no part of this one.
        while (startedFromCoAppContext() != null) {
            // Each call removes one recorded start from that context's queue, so the loop only
            // drains it until null comes back.
            continue;
        }
        // Runs what setup and the drain posted to the main looper before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** A connected Wi-Fi network and an idle mobile one, named as a device names them. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        // The active network is the very Wi-Fi object registered for TYPE_WIFI, so a lookup by
        // type and a check of the active network agree.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * One flag sets both the detailed and the coarse state, so CONNECTED always pairs with
     * CONNECTED; the subtype passed is 0 and availability is true.
     */
    static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // There is no setter for the type name, so it goes straight into the private mTypeName
        // field that getTypeName returns, giving for instance WIFI.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Static, so it keeps counting across tests in the same JVM and no two descriptions share a
     * channel.
     */
    private static int sessions;

    /** A session description with a channel of its own: the core rejects an ended session's again. */
    static String sessionWithCall(String permissions, String caller) throws Exception {
        JSONObject user = new JSONObject().put("name", caller).put("avatar", "default");
        // Pre-increment: the first description gets channel co-app-1, the next co-app-2; the call
        // carries the permissions string as given, for instance audio|camera, and the caller's
        // name under user.
        return new JSONObject().put("channel", "co-app-" + ++sessions)
                .put("call", new JSONObject().put("permissions", permissions).put("user", user)).toString();
    }

    /**
     * Polls the application's queue first and the co-app context's second until an intent for the
     * given class appears; intents for other classes taken along the way are dropped. Fails with
     * timed out after waitFor's 15 seconds.
     */
    static Intent nextStarted(Class<? extends Activity> activity) throws Exception {
        // A one-element array, because the lambda may only write through a captured reference it
        // does not reassign.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = startedFromCoAppContext();
            }
            // getComponent is null for an implicit intent, so such intents are skipped like those
            // for other classes.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts a session through the messaging SDK's broadcast; its description carries the call. */
    static void sessionFromMessaging(String permissions, String caller) throws Exception {
        // The action comes from the app's own string resource, so the broadcast uses the same key
        // the app reads.
        Intent message = new Intent(RuntimeEnvironment.getApplication().getString(R.string.messaging_sdk_coapp_intent_key));
        message.putExtra("message", sessionWithCall(permissions, caller));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(message);
    }

    /** Rings through the messaging broadcast and shows the call screen the app starts. */
    ActivityController<CallActivity> ringing(String permissions, String caller) throws Exception {
        sessionFromMessaging(permissions, caller);
        // The call screen is built from the intent the broadcast led to, so it receives that
        // intent's extras.
        return show(CallActivity.class, nextStarted(CallActivity.class));
    }

    /** Shows the activity the intent starts; it is closed with the app. */
    <T extends Activity> ActivityController<T> show(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        // Registered before setup, so stop still closes the controller even when setup throws.
        shown.add(controller);
        return controller.setup();
    }

    /** Rings a video invitation and accepts video, as the caller's first group; waits for both streams. */
    ActivityController<CallActivity> inVideoCall() throws Exception {
        ActivityController<CallActivity> call = ringing("audio|camera", "Ann Agent");
        click(call.get(), "coapp_button_call_accept2");
        // The call counts as running once CoApp is in call, one remote stream exists and two local
        // streams exist; all three are checked between looper idles until they hold together or 15
        // seconds pass.
        waitFor(() -> CoApp.getInstance().isInCall() && CoAppRTCClient.getInstance().getRemoteStreams().size() == 1
                && CoAppRTCClient.getInstance().getLocalStreams().size() == 2);
        // One more idle lets the screen apply what the last stream change posted.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /** Taps the control with that description as a user does (the inner button of a CoAppButton). */
    static void click(Activity screen, String description) {
        // If no visible view carries the description, control is null and control.getRootView()
        // below throws a NullPointerException.
        View control = byDescription(screen.getWindow().getDecorView(), description);
        if (control instanceof CoAppButton) {
            // byDescription never returns a view directly inside a CoAppButton, so it yields the
            // wrapper and the tap goes to its inner button here.
            control = ((CoAppButton) control).getButton();
        }
        // Offsets of 0 mean no move event: a plain 50 ms tap on the control's centre.
        touch(control.getRootView(), control, 0, 0, 50);
    }

    /**
     * A finger down on the control's centre where it is laid out in its window, moved by dx, dy
     * and lifted after the given time, dispatched to the window: what covers the control takes
     * it instead.
     */
    static void touch(View window, View control, float dx, float dy, long heldMillis) {
        // The frame that lays out the screen's last change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Centre in window coordinates: a 100×40 view at (20, 300) gives x = 70 and y = 320.
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        // Fails before any event if the control is hidden, has no size yet or has its centre
        // outside the window, since an event there would miss it.
        assertTrue("on screen", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0
                && x < window.getWidth() && y < window.getHeight());
        // All events share the down time; the move is stamped halfway through the hold and the up
        // at its end, so a 300 ms hold gives a move at +150 and an up at +300.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis / 2, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        // The up lands at the moved point, so a drag ends where the move left it.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs click handlers and layout posted by the gesture before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose content description is the given one, or null. */
    static View byDescription(View root, String description) {
        // String.valueOf turns a missing description into the text null before comparing. Only
        // VISIBLE views match, and views whose parent is a CoAppButton are passed over so the
        // search lands on the wrapper.
        if (description.contentEquals(String.valueOf(root.getContentDescription())) && root.getVisibility() == View.VISIBLE
                && !(root.getParent() instanceof CoAppButton)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth first in child index order, so a match inside an earlier child wins over any
            // later sibling.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The co-browse frame on the activity's window, or null. */
    static CoAppFrame frameOf(Activity activity) {
        // Only the decor view's direct children are checked; a CoAppFrame nested deeper is not
        // returned.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof CoAppFrame) {
                return (CoAppFrame) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown surfaces under root that show a stream. */
    static List<MediaStreamSurfaceView> shownStreams(View root) {
        List<MediaStreamSurfaceView> found = new ArrayList<>();
        // The search stops at a matching surface, so surfaces inside it are not listed; a surface
        // with a null stream or not VISIBLE is searched through as a group would be.
        if (root instanceof MediaStreamSurfaceView && ((MediaStreamSurfaceView) root).getStream() != null && root.getVisibility() == View.VISIBLE) {
            found.add((MediaStreamSurfaceView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shownStreams(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Ends the session the way the agent does, so the next test starts without one. */
    void stop() {
        // Ends the session only when one is running, so stop also serves a test that never rang.
        if (CoAppAgent.sessionRunning()) {
            CoAppAgent.endSession();
        }
        // Idles so the session end reaches the app before its screens are closed.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).close();
        }
        // The launcher was set up first, so it closes last, after every shown screen.
        splash.close();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped only after the screens and the looper work of closing them are done.
        backend.stop();
    }

    /**
     * The co-app keeps the application context it was first started with; what it starts from
     * there is recorded by that context's instrumentation.
     */
    static Intent startedFromCoAppContext() {
        // The context LPCoApp holds is cast to ContextWrapper, and its base context carries the
        // ActivityThread whose instrumentation records starts made through it; a context of
        // another type throws ClassCastException here.
        Context coAppContext = ((ContextWrapper) LPCoApp.getInstance().getApplicationContext()).getBaseContext();
        android.app.ActivityThread thread = ReflectionHelpers.getField(coAppContext, "mMainThread");
        // The shadow's getNextStartedActivity is reached by reflection; each call removes one
        // recorded start and returns it, or null when none is left.
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
    }

    /**
     * Polls against a 15 second wall-clock deadline. Each false round idles the main looper so
     * posted work runs, then sleeps 10 ms so the server's threads can answer. A condition true at
     * once returns without idling.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with timed out at the first round that finds the condition still false past
            // the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
