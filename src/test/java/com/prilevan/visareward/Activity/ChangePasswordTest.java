/*
 * Drives the password change against a BankBackendServer started through LoginSteps. It covers the
 * change from the profile after a normal login, the forced change after a login with an expired
 * password, and a change sent with a removed session token. fill types the three fields and taps
 * save. The form's own checks show in an error label, while the server's answers open an alert
 * that alert finds by waiting for a new latest dialog holding the alert text view. Afterwards each
 * test reads the stored password on the server, so a refused or ended change must leave it
 * untouched.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;


import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The password change from the profile, and the forced change of an expired password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private static final String NEW_PASSWORD = "Nueva-Clave-2";
    /**
     * Fresh for each test, so an account changed by one test (new password, expiry flag, removed
     * token) does not carry into the next.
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
     * The login of LoginSteps.logInToHome with another password: returns the welcome screen's
     * activity once it has started the next screen.
     */
    private static void fill(Activity screen, String current, String changed, String confirm) {
        ((EditText) screen.findViewById(R.id.change_current)).setText(current);
        ((EditText) screen.findViewById(R.id.change_new)).setText(changed);
        ((EditText) screen.findViewById(R.id.change_confirm)).setText(confirm);
        screen.findViewById(R.id.save_pass).performClick();
        // The idle runs the click's posted work, so any check's error is already shown when the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity screen) {
        // Every local check writes into this one label, so a read gives the message of the latest
        // fill.
        return ((TextView) screen.findViewById(R.id.error_message_current)).getText().toString();
    }

    /** Waits for the alert the server's answer opens and returns its message. */
    private static Dialog alert(Dialog before) throws Exception {
        // Comparing with the dialog that was latest before the request tells the server's answer
        // apart from an earlier alert ShadowDialog still reports. The text view check passes over
        // dialogs of another layout.
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textAlert2) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textAlert2)).getText().toString();
    }

    /** The form's checks before anything is sent, then a wrong current password the bank refuses (183). */
    private void checksAndRefusal(Activity screen) throws Exception {
        // All empty, then only the current password missing, then the new ones missing, then a
        // confirmation off by one trailing character: each must show its own message.
        fill(screen, "", "", "");
        assertEquals(screen.getString(R.string.pass_is_empty), error(screen));
        fill(screen, "", NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(screen.getString(R.string.pass_current_pass), error(screen));
        fill(screen, BankBackendServer.KNOWN_PASSWORD, "", "");
        assertEquals(screen.getString(R.string.pass_is_empty), error(screen));
        fill(screen, BankBackendServer.KNOWN_PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "x");
        assertEquals(screen.getString(R.string.pass_not_match), error(screen));

        Dialog before = ShadowDialog.getLatestDialog();
        // A wrong current password passes the local checks and goes to the server, which refuses
        // it.
        fill(screen, "otra-clave", NEW_PASSWORD, NEW_PASSWORD);
        Dialog refused = alert(before);
        assertEquals("La contraseña actual no es correcta", message(refused));
        refused.findViewById(R.id.back_alert).performClick();
        // The refusal must leave the stored password as it was.
        assertEquals(BankBackendServer.KNOWN_PASSWORD, backend.getAccount(BankBackendServer.KNOWN_EMAIL).password);
    }

    /** Home → questions → my account → profile → change password. */
    private ChangePasswordActivity openChangePassword() throws Exception {
        HomeActivity home = LoginSteps.logInToHome(backend);
        home.findViewById(R.id.have_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuestionsTest.choose(home, 1);
        QuestionsTest.choose(home, 0);
        // The settings screen is set up from the intent home recorded, so it gets the extras the
        // app passed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Known User", ((TextView) settings.findViewById(R.id.nameU)).getText().toString());
        settings.findViewById(R.id.change_pass_button).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, opened).setup().get();
    }

    @Test
    public void profileChangesThePasswordAndTheNewOneLogsIn() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        checksAndRefusal(screen);
        Dialog before = ShadowDialog.getLatestDialog();
        fill(screen, BankBackendServer.KNOWN_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        Dialog changed = alert(before);
        assertEquals(screen.getString(R.string.text_alert_change_pass), message(changed));
        changed.findViewById(R.id.back_alert).performClick();
        // Closing the success alert finishes the change screen.
        assertTrue(screen.isFinishing());

        // A new login with the new password reaching HomeActivity shows the server kept it.
        MainActivity main = LoginSteps.logInWith(backend, NEW_PASSWORD);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredPasswordMustBeChangedBeforeGoingOn() throws Exception {
        // Set before the login, so the server answers that login as expired.
        backend.getAccount(BankBackendServer.KNOWN_EMAIL).passwordExpired = true;
        MainActivity main = LoginSteps.logInWith(backend, BankBackendServer.KNOWN_PASSWORD);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePasswordSecureActivity.class.getName(), opened.getComponent().getClassName());
        ChangePasswordSecureActivity screen = Robolectric.buildActivity(ChangePasswordSecureActivity.class, opened).setup().get();
        // The forced screen opens its notice during setup, so the latest dialog right after setup
        // is that notice.
        Dialog opening = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.change_secure_password), message(opening));
        opening.findViewById(R.id.back_alert).performClick();
        // The back key must come back as false from the screen's onKeyDown.
        assertTrue(!screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The same local checks and the same refusal must hold on the forced screen.
        checksAndRefusal(screen);
        Dialog before = ShadowDialog.getLatestDialog();
        fill(screen, BankBackendServer.KNOWN_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        Dialog changed = alert(before);
        assertEquals(screen.getString(R.string.text_alert_change_pass), message(changed));
        changed.findViewById(R.id.back_alert).performClick();
        // After the forced change, the screen starts MainActivity and finishes, and the server
        // holds the new password.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(NEW_PASSWORD, backend.getAccount(BankBackendServer.KNOWN_EMAIL).password);
    }

    @Test
    public void endedSessionClosesItAndGoesBackToTheWelcomeScreen() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        // Clearing the account's token makes the server take the change request's session as
        // ended.
        backend.getAccount(BankBackendServer.KNOWN_EMAIL).token = null;
        Dialog before = ShadowDialog.getLatestDialog();
        fill(screen, BankBackendServer.KNOWN_PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        Dialog ended = alert(before);
        assertEquals("Sesión expirada.", ((TextView) ended.findViewById(R.id.textAlert1)).getText().toString());
        ended.findViewById(R.id.back_alert).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        LoginSteps.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server's request log must show a POST to /session made while the app closed the
        // session.
        assertTrue(backend.getRequests().contains("POST /session"));
        assertEquals(BankBackendServer.KNOWN_PASSWORD, backend.getAccount(BankBackendServer.KNOWN_EMAIL).password);
    }
}
