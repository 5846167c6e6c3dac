/*
 * Checks the general settings screen reached from the purchase flow's menu: the signed-in email,
 * the notification switch, the tutorial and terms links, the profile page, and logout.
 * openSettings walks home through the question tree to "pay with points", throws away the activity
 * starts that this records, and fires the settings intent held by ChatHeadActions. It then builds
 * SettingsActivity from the intent that this starts. Logout is checked in the backend (session
 * request, cleared token), in the app's preferences, and through a DeleteTokenService run that
 * clears the saved registration id and replaces the Firebase token.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.ChatHeadActions;
import com.evdedex.internal.ProfileFragment;
import com.evdedex.internal.SettingsFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Evdedex.DeleteTokenService;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** General settings, opened from the purchase screens' menu: profile, switch, tutorial, terms, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
     * The settings_fragment container switches between SettingsFragment and ProfileFragment.
     */
    private static Fragment shown(SettingsActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /** Home → questions → my points → pay: the purchase flow is handed the settings screen its menu opens. */
    static SettingsActivity openSettings(HomeActivity home) throws Exception {
        // Option 0 twice below follows my points, then pay with points.
        home.findViewById(R.id.have_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuestionsTest.choose(home, 0);
        QuestionsTest.choose(home, 0);
        // Each call consumes one recorded start, so the empty loop drains them all and the later
        // lookup returns only the settings start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the purchase flow is not followed here
        }
        // send() fires the settings intent that ChatHeadActions holds, as the purchase screens'
        // menu would.
        ChatHeadActions.getInstance().settingsIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist for the
        // test.
        return Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
    }

    @Test
    public void settingsShowTheUserAndLogOutClosesTheSession() throws Exception {
        HomeActivity home = LoginSteps.logInToHome(backend);
        SettingsActivity settings = openSettings(home);
        assertTrue(shown(settings) instanceof SettingsFragment);
        assertEquals(BankBackendServer.KNOWN_EMAIL, ((TextView) settings.findViewById(R.id.emailUser)).getText().toString());

        SwitchCompat notifications = settings.findViewById(R.id.switchPreferences);
        // The switch starts checked. Clicking it must store false under notification_user; the
        // default of true means a missing key also fails the assertion.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(AppPrefs.getPrefs(settings).getBoolean("notification_user", true));

        settings.findViewById(R.id.tutorialPreferecence).performClick();
        assertEquals(WalkThroughCustomActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.termsPreferecence).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        // The URL is the backend base plus web/terms, and lang=en follows the test's default
        // English locale.
        assertEquals(backend.getBaseUrl() + "web/terms?lang=en", terms.getStringExtra("URL"));

        settings.findViewById(R.id.userView).performClick();
        // Idling commits the fragment change so that shown() returns ProfileFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(settings) instanceof ProfileFragment);
        // Back pops the profile page and returns to SettingsFragment once the looper is idled.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(settings) instanceof SettingsFragment);

        settings.findViewById(R.id.logout).performClick();
        // Logout finishes asynchronously. peek does not consume, so the next line can still take
        // the started intent.
        LoginSteps.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(backend.getRequests().contains("POST /session"));
        // The backend must have dropped the account's session token.
        assertNull(backend.getAccount(BankBackendServer.KNOWN_EMAIL).token);
        assertTrue(AppPrefs.getPrefs(settings).getAll().isEmpty());
        // The service start is recorded, not run, so the test runs it by hand.
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), delete.getComponent().getClassName());
        // The token is read before the service runs so the test can compare it with the token
        // afterwards.
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(DeleteTokenService.class, delete).create().startCommand(0, 1);
        // The null default means a missing registration_id never matches, so this waits for the
        // service to write the value.
        LoginSteps.waitFor(() -> "".equals(PreferenceManager.getDefaultSharedPreferences(settings).getString("registration_id", null)));
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
