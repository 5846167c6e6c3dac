/*
 * Starts co-app sessions by each route outside the chat: a push handled by
 * MyFirebaseMessagingService, and the pairing dialog that looks a service id up on the
 * CoAppPairingServer stub. It also starts a second session from messaging while a call is up. The
 * pairing server is started before each test and its base URL written into the co-app's default
 * preferences. join() drives the pairing dialog, which the tests for a valid, an expired and a
 * blank id all use.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdedex.coapp.callview.CallActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.stubs.CoAppPairingServer;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Utils.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A co-app session starts from a push and from the pairing dialog (from the chat: CoAppChatTest),
 * and a second one during a call.
 */
@RunWith(RobolectricTestRunner.class)
public class CoAppSessionTest {
    private CoAppTestSupport app;
    private final CoAppPairingServer pairing = new CoAppPairingServer();

    @Before
    public void start() throws Exception {
        app = CoAppTestSupport.startApp();
        pairing.start();
        // The co-app reads its settings through the context it was started with.
        PreferenceManager.getDefaultSharedPreferences(LPCoApp.getInstance().getApplicationContext()).edit()
                .putString(CoAppPairingServer.PREFERENCE_KEY, pairing.getBaseUrl()).commit();
    }

    @After
    public void stop() {
        pairing.stop();
        app.stop();
    }

    /** The app ends the call for the new session, which rings. */
    @Test
    public void secondSessionDuringACallRings() throws Exception {
        CallActivity call = app.ringing("audio", "Ann Agent").get();
        click(call, RuntimeEnvironment.getApplication().getString(R.string.coapp_button_call_accept));
        waitFor(() -> CoApp.getInstance().isInCall());
        // The screen started after accepting carries no data extra, unlike a ringing screen's
        // intent, which carries the session data.
        assertNull("the accepted call's screen", app.nextStarted(CallActivity.class).getStringExtra("data"));

        CoAppTestSupport.sessionFromMessaging("audio", "Bob Agent");
        Intent ringing = app.nextStarted(CallActivity.class);
        assertTrue(ringing.getStringExtra("data").contains("Bob Agent"));
        // The new session ends the running call: its screen finishes and the state goes back to
        // ringing.
        assertTrue(call.isFinishing());
        assertEquals(CoApp.CallState.RINGING, CoApp.getInstance().getCallState());
        assertTrue(CoAppAgent.sessionRunning());
    }

    @Test
    public void pushWithChannelStartsSessionThatRingsIntoTheApp() throws Exception {
        // Stops the splash so the push arrives while the app is in the background.
        app.splash.pause().stop();
        Bundle data = new Bundle();
        data.putString("payload", CoAppTestSupport.sessionWithCall("audio", "Ann Agent"));
        // Sets up the messaging service and hands it a message whose payload is the session JSON.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Intent ringing = app.nextStarted(CallActivity.class);
        assertTrue(ringing.getStringExtra("data").contains("Ann Agent"));
        assertTrue(CoAppAgent.sessionRunning());
    }

    /** Opens the service-id dialog, types the id and joins. */
    private AlertDialog join(String serviceId) {
        // Opens the dialog through the co-app's debug bridge; idling the looper lets the posted
        // dialog show.
        CoApp.getInstance().debugBridge("sessionDialog");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(1)).setText(serviceId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void pairingDialogJoinsTheSessionOfTheServiceId() throws Exception {
        String id = pairing.openSession(CoAppTestSupport.sessionWithCall("audio|camera", "Ann Agent"));
        join(id);
        Intent ringing = app.nextStarted(CallActivity.class);
        assertTrue(ringing.getStringExtra("data").contains("Ann Agent"));
    }

    @Test
    public void expiredServiceIdShowsTheExpiredMessage() throws Exception {
        String id = pairing.openSession(CoAppTestSupport.sessionWithCall("audio", "Ann Agent"));
        pairing.expire(id);
        AlertDialog joinDialog = join(id);
        // Waits for a dialog other than the join dialog, which is the one the expired session
        // brings up.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != joinDialog);
        AlertDialog expired = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Session seems to be expired", ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        assertFalse(CoAppAgent.sessionRunning());
    }

    @Test
    public void emptyServiceIdAsksNothing() throws Exception {
        join("  ");
        // Idled first so that any request posted from the click would already be counted; a blank
        // id must make no request and start no session.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pairing.getRequests());
        assertFalse(CoAppAgent.sessionRunning());
    }
}
