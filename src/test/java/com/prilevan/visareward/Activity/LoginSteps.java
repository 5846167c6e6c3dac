package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evdedex.internal.LoginFragment;
import com.evdedex.internal.RegisterEmailFragment;
import com.evdedex.internal.ValidateEmailFragment;
import com.evdedex.internal.WelcomeScreenFragment;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The shared start of the tests of later screens: the bank backend stand-in, the launcher up to
 * the welcome screen, and the stand-in's known account logged in through the app's own screens.
 */
public final class LoginSteps {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private LoginSteps() {
    }

    /** Wi-Fi on (as StartTest.onWifi), a new BankBackendServer started, its address put in the bank_backend_url setting. */
    public static BankBackendServer startBackend() throws Exception {
        StartTest.onWifi();
        // A device has an ANDROID_ID (the app sends it as its fingerprint); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        BankBackendServer backend = new BankBackendServer();
        backend.start();
        // commit writes synchronously, so the address is stored before any splash built afterwards
        // reads the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BankBackendServer.PREFERENCE_KEY, backend.getBaseUrl()).commit();
        return backend;
    }

    /** Launcher → splash (video stepped to its end) → the MainActivity the app opened, welcome screen shown. */
    public static MainActivity launchToWelcome(BankBackendServer backend) throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The video can only be stepped to its end once both loads are done; the next activity is
        // awaited after that.
        waitFor(() -> splash.configLoaded && splash.listsLoaded);
        StartTest.finishVideo(splash);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must open MainActivity here; a forced update opens a different activity and
        // fails this check.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The fragment must be the welcome screen and also resumed, so clicks on its views take
        // effect.
        waitFor(() -> shown(main) instanceof WelcomeScreenFragment && shown(main).isResumed());
        return main;
    }

    /** The stand-in's known account logs in through the app's own screens; returns the HomeActivity the app opened (built from the intent the app started, set up). */
    public static HomeActivity logInToHome(BankBackendServer backend) throws Exception {
        MainActivity main = logInWith(backend, BankBackendServer.KNOWN_PASSWORD);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful login starts HomeActivity and finishes MainActivity.
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** The known account logs in with this password through the app's screens, up to the screen the app starts next. */
    public static MainActivity logInWith(BankBackendServer backend, String password) throws Exception {
        // Taking the password lets callers try a wrong one; the wait covers whatever activity the
        // app starts after the attempt.
        MainActivity main = toLogin(backend);
        Fragment login = shown(main);
        ((EditText) login.getView().findViewById(R.id.password_pass)).setText(password);
        login.getView().findViewById(R.id.next_step_pass).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    /** Launcher → Start → the known account's email → the LoginFragment the app shows. */
    private static MainActivity toLogin(BankBackendServer backend) throws Exception {
        MainActivity main = launchToWelcome(backend);
        main.findViewById(R.id.start_visa).performClick();
        // The email step may show either fragment; the email is typed only into
        // RegisterEmailFragment, and ValidateEmailFragment is clicked through as it stands.
        waitFor(() -> shown(main) instanceof RegisterEmailFragment || shown(main) instanceof ValidateEmailFragment);
        Fragment email = shown(main);
        if (email instanceof RegisterEmailFragment) {
            ((EditText) email.getView().findViewById(R.id.email_user)).setText(BankBackendServer.KNOWN_EMAIL);
        }
        email.getView().findViewById(R.id.next_user).performClick();
        // The view is awaited too, because callers search it right after.
        waitFor(() -> shown(main) instanceof LoginFragment && shown(main).getView() != null);
        return main;
    }

    /** The host's fingerprint sensor as Robolectric exposes it: present, one finger enrolled. */
    public static void fingerprintSensor() {
        // Hardware is reported present with one enrolled fingerprint, and the package manager
        // declares the fingerprint feature.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    }

    /** With the sensor present, the known account logs in with its password and the fingerprint switch on, up to the prompt the app opens next. */
    public static MainActivity logInUpToThePrompt(BankBackendServer backend) throws Exception {
        fingerprintSensor();
        MainActivity main = toLogin(backend);
        View login = shown(main).getView();
        ((SwitchCompat) login.findViewById(R.id.switch_login)).setChecked(true);
        ((EditText) login.findViewById(R.id.password_pass)).setText(BankBackendServer.KNOWN_PASSWORD);
        login.findViewById(R.id.next_step_pass).performClick();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return main;
    }

    /** That login with the sensor accepting: the app remembers it for the biometric login and starts HomeActivity (its intent taken). */
    public static void rememberLogin(BankBackendServer backend) throws Exception {
        MainActivity main = logInUpToThePrompt(backend);
        // The current prompt reports success; the HomeActivity intent that follows is taken, so
        // the caller starts with an empty queue.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the condition holds (15 s limit), as StartTest.waitFor. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time: each pass moves the looper clock 50 ms and sleeps 10
        // ms, so other threads such as the server and image loads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper's clock moves on too, so that view animations whose end navigates run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Returns the fragment now in the fragment_main container, or null while none is attached.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }
}
