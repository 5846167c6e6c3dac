/*
 * Drives MainActivity's sign-up, login, biometric and password-recovery screens under Robolectric
 * against a BankBackendServer started for each test, then asserts both what the app shows and what
 * the server recorded. Tests move screen by screen through the private helpers: toRegisterEmail
 * reaches the email screen, registerEmail types an email and moves on, toTerms continues through
 * card and password, and next taps a button and waits for the following fragment. All of them
 * share the field main, which helpers launch only when it is still null, so tests that need a
 * remembered login or a biometric prompt assign it first.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evdedex.internal.AddCardFragment;
import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.LoginFragment;
import com.evdedex.internal.LoginPrefs;
import com.evdedex.internal.PasswordFragment;
import com.evdedex.internal.PasswordRecoveryFragment;
import com.evdedex.internal.RecoveryConfirmationFragment;
import com.evdedex.internal.RegisterEmailFragment;
import com.evdedex.internal.TermsFragment;
import com.evdedex.internal.ValidateEmailFragment;
import com.evdedex.internal.WelcomeScreenFragment;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.visareward.creditcardlibrary.library.CreditCardForm;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Sign-up and login on MainActivity against the bank backend stand-in. */
@RunWith(LoginTest.Runner.class)
public class LoginTest {
    /** card.io's classes fail the verifier once rewritten: they load as they are. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        /**
         * Keeps the default configuration for the method and only excludes io.card.payment from
         * instrumentation, so every other class is still rewritten with Robolectric's shadows.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentPackage("io.card.payment").build();
        }
    }

    /**
     * This address is added to the backend in startBackend, so registerEmail with it lands on
     * AddCardFragment (sign-up), while KNOWN_EMAIL lands on LoginFragment.
     */
    private static final String NEW_EMAIL = "new.user@example.com";
    /**
     * Kept in its spaced form because cardNumberTypedDigitByDigitIsAccepted expects the form to
     * format typed digits into exactly this text; its first six digits, 411111, are the bin the
     * sign-up test expects the server to store.
     */
    private static final String NEW_CARD = "4111 1111 1111 1111";

    private BankBackendServer backend;
    /**
     * Stays null until a test or toRegisterEmail launches it; toRegisterEmail reuses an existing
     * instance rather than launching a second one.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
        // The new account starts with state "1": termsSwitchedOffAreRefused checks it is still "1"
        // after a refusal, and the sign-up test checks it became "2".
        backend.addAccount(NEW_EMAIL, "Nueva", "Usuaria", "1", BankBackendServer.KNOWN_BIN, null);
    }

    @After
    public void stopBackend() {
        // JUnit runs this after every test, failing ones included, so the next test's startBackend
        // never finds this server still running.
        backend.stop();
    }

    @Test
    public void knownUserLogsInWithThePassword() throws Exception {
        // LoginSteps.logInToHome runs the whole launch-and-login flow; the assertions then tie the
        // saved email and the SDK state's authToken to the server's account and its request log.
        HomeActivity home = LoginSteps.logInToHome(backend);
        assertNotNull(home.findViewById(R.id.fragment_home));
        assertEquals(BankBackendServer.KNOWN_EMAIL, AppPrefs.getUserEmail(home));
        assertEquals(backend.getAccount(BankBackendServer.KNOWN_EMAIL).token, AppBase.sdkState.authToken);
        assertTrue(backend.getRequests().contains("POST /login"));
    }

    @Test
    public void newUserSignsUpWithCardPasswordAndTerms() throws Exception {
        // After toTerms the account has the email, card and password steps behind it; only the
        // terms tap remains before the server finishes the sign-up.
        Fragment terms = toTerms();
        ((SwitchCompat) terms.getView().findViewById(R.id.switch1)).setChecked(true);
        terms.getView().findViewById(R.id.next_step_terms).performClick();
        LoginSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BankBackendServer.Account account = backend.getAccount(NEW_EMAIL);
        assertEquals("2", account.state);
        assertEquals("Nueva-Pass-9", account.password);
        assertEquals(1, account.cards.size());
        // The stored bin is the first six digits of NEW_CARD.
        assertEquals("411111", account.cards.get(0).get("bin"));
        assertTrue(AppPrefs.getPrefs(main).getBoolean(main.getString(R.string.flag_registration_done), false));
    }

    @Test
    public void signUpWithTheBankCardAlreadyOnTheAccountSkipsTheTokenising() throws Exception {
        Map<String, String> bankCard = new HashMap<String, String>();
        // Gives the pre-existing card every listed key with an empty value, so only creditCardID
        // and bin below carry data.
        for (String field : new String[]{"cardImage", "cardType", "token", "franquiseID", "franquiseName", "cardName", "expirationYear", "defaultt", "product"}) {
            bankCard.put(field, "");
        }
        bankCard.put("creditCardID", "7");
        bankCard.put("bin", BankBackendServer.KNOWN_BIN);
        backend.getAccount(NEW_EMAIL).cards.add(bankCard);
        Fragment terms = toTerms();
        ((SwitchCompat) terms.getView().findViewById(R.id.switch1)).setChecked(true);
        terms.getView().findViewById(R.id.next_step_terms).performClick();
        LoginSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Still one card, the one added above: the app kept it rather than adding NEW_CARD, and
        // the request log has no tokenising call.
        assertEquals(1, backend.getAccount(NEW_EMAIL).cards.size());
        assertTrue(!backend.getRequests().contains("POST /tokenize"));
    }

    @Test
    public void refusedAccountRefreshShowsTheServerMessage() throws Exception {
        Fragment terms = toTerms();
        // Changed only after toTerms, so the earlier steps all ran against state "1" and only the
        // final call sees the changed account.
        backend.getAccount(NEW_EMAIL).state = "2";
        ((SwitchCompat) terms.getView().findViewById(R.id.switch1)).setChecked(true);
        terms.getView().findViewById(R.id.next_step_terms).performClick();
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textAlert2) != null);
        assertEquals("La cuenta ya fue activada. Ingrese con su contraseña",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert2)).getText().toString());
        // On refusal the app shows the server's text and stays on the terms screen.
        assertTrue(shown() instanceof TermsFragment);
    }

    @Test
    public void registerEmailChecksTheFormatAndShowsServerErrors() throws Exception {
        toRegisterEmail();
        Fragment register = shown();
        type(register, R.id.email_user, "not-an-email");
        register.getView().findViewById(R.id.next_user).performClick();
        // Asserted without waiting: the format error appears during the click itself.
        assertEquals(main.getString(R.string.error_user_mail), text(register, R.id.error_message));

        type(register, R.id.email_user, "nobody@example.com");
        register.getView().findViewById(R.id.next_user).performClick();
        // An address the server does not know gets the server's message in a dialog, and the
        // screen does not change.
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1) != null);
        assertEquals("Usuario no registrado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1)).getText().toString());
        assertTrue(shown() instanceof RegisterEmailFragment);
    }

    @Test
    public void addCardRefusesAShortNumberAndAnotherBin() throws Exception {
        Fragment card = registerEmail(NEW_EMAIL, AddCardFragment.class);
        // Only part of a number is entered, so the app refuses it during the click.
        typeCard(card, "4111 11", "12/30");
        card.getView().findViewById(R.id.next_step).performClick();
        assertEquals(main.getString(R.string.error_add_creditCard), text(card, R.id.error_message));

        // A full-length number with a bin other than the account's, refused with the same message.
        typeCard(card, "4012 8888 8888 1881", "12/30");
        card.getView().findViewById(R.id.next_step).performClick();
        LoginSteps.waitFor(() -> true);
        assertEquals(main.getString(R.string.error_add_creditCard), text(card, R.id.error_message));
        assertTrue(shown() instanceof AddCardFragment);

    }

    @Test
    public void cardNumberTypedDigitByDigitIsAccepted() throws Exception {
        Fragment card = registerEmail(NEW_EMAIL, AddCardFragment.class);
        CreditCardForm form = card.getView().findViewById(R.id.credit_card_form);
        // Commits each digit through the field's InputConnection, as a keyboard does, so the
        // form's formatting runs once per keystroke instead of once for a whole setText.
        InputConnection keyboard = form.getChildAt(0).onCreateInputConnection(new EditorInfo());
        for (char digit : NEW_CARD.replace(" ", "").toCharArray()) {
            keyboard.commitText(String.valueOf(digit), 1);
        }
        ((EditText) form.getChildAt(1)).setText("12/30");
        // Sixteen typed digits must come out grouped by four with spaces, exactly NEW_CARD.
        assertEquals(NEW_CARD, ((EditText) form.getChildAt(0)).getText().toString());
        next(card, R.id.next_step, PasswordFragment.class);
    }

    @Test
    public void passwordStepRefusesEmptyAndDifferentPasswords() throws Exception {
        Fragment card = registerEmail(NEW_EMAIL, AddCardFragment.class);
        typeCard(card, NEW_CARD, "12/30");
        Fragment password = next(card, R.id.next_step, PasswordFragment.class);
        // Tapping next with both fields empty gives error_password_empty during the click.
        password.getView().findViewById(R.id.next_step_pass).performClick();
        assertEquals(main.getString(R.string.error_password_empty), text(password, R.id.error_message));

        type(password, R.id.password_pass, "Nueva-Pass-9");
        type(password, R.id.comfirm_pass, "Nueva-Pass-8");
        password.getView().findViewById(R.id.next_step_pass).performClick();
        assertEquals(main.getString(R.string.error_password_match), text(password, R.id.error_message));
        LoginSteps.waitFor(() -> true);
        assertTrue(shown() instanceof PasswordFragment);

        EditText field = password.getView().findViewById(R.id.password_pass);
        // An ACTION_UP at x = field.getRight(), the field's right edge, toggles how the password
        // is shown: the first tap shows it as plain text, the second restores the password
        // variation.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight(), 1, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight(), 1, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }

    @Test
    public void termsSwitchedOffAreRefused() throws Exception {
        Fragment terms = toTerms();
        // The switch was never turned on, so the tap shows error_accept_terms in a dialog and the
        // account state on the server stays "1".
        terms.getView().findViewById(R.id.next_step_terms).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_accept_terms), ((TextView) dialog.findViewById(R.id.textAlert2)).getText().toString());
        assertEquals("1", backend.getAccount(NEW_EMAIL).state);

        terms.getView().findViewById(R.id.helpVisa2).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is passed as the failure message, so a mismatch shows the URL the app actually
        // opened.
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").startsWith(backend.getBaseUrl() + "web/terms"));
    }

    @Test
    public void wrongPasswordIsRefusedInline() throws Exception {
        Fragment login = registerEmail(BankBackendServer.KNOWN_EMAIL, LoginFragment.class);
        // No password typed: the error appears during the click, without a server call being
        // awaited.
        login.getView().findViewById(R.id.next_step_pass).performClick();
        assertEquals(main.getString(R.string.error_password), text(login, R.id.error_message));

        type(login, R.id.password_pass, "not-the-password");
        login.getView().findViewById(R.id.next_step_pass).performClick();
        // A wrong password is answered inline in error_message with the server's text, and no
        // activity is started.
        LoginSteps.waitFor(() -> "La contraseña es incorrecta".equals(text(login, R.id.error_message)));
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void loginOfABlockedAccountShowsTheDialogAndGoesBack() throws Exception {
        Fragment login = registerEmail(BankBackendServer.KNOWN_EMAIL, LoginFragment.class);
        // Set after reaching LoginFragment, so only the login call sees the account as "3".
        backend.getAccount(BankBackendServer.KNOWN_EMAIL).state = "3";
        type(login, R.id.password_pass, BankBackendServer.KNOWN_PASSWORD);
        login.getView().findViewById(R.id.next_step_pass).performClick();
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.back_alert) != null);
        assertEquals("Usuario no encontrado.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1)).getText().toString());
        // The dialog's back button returns the user to the email screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_alert).performClick();
        LoginSteps.waitFor(() -> shown() instanceof RegisterEmailFragment);
    }

    @Test
    public void biometricLoginIsRememberedOnceTheSensorAccepts() throws Exception {
        // LoginSteps.logInUpToThePrompt returns with a biometric prompt pending on the login
        // screen.
        main = LoginSteps.logInUpToThePrompt(backend);
        EditText password = shown().getView().findViewById(R.id.password_pass);
        // One failed reading clears the typed password and starts no activity; the prompt stays
        // open for the next attempt.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        LoginSteps.waitFor(() -> password.getText().length() == 0);
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        LoginSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BankBackendServer.Account account = backend.getAccount(BankBackendServer.KNOWN_EMAIL);
        // A successful reading goes home and stores the biometric flag, the user's name and email,
        // and the server's firstLoginToken in LoginPrefs.
        assertTrue(AppPrefs.getPrefs(main).getBoolean("login_with_biometric", false));
        assertEquals(account.firstName, LoginPrefs.getUserName(main));
        assertEquals(account.email, LoginPrefs.getUserEmail(main));
        assertNotNull(account.firstLoginToken);
        assertEquals(account.firstLoginToken, LoginPrefs.getFirstLoginToken(main));
    }

    @Test
    public void sensorErrorShowsTheCancelledDialogAndTurnsTheSwitchOff() throws Exception {
        main = LoginSteps.logInUpToThePrompt(backend);
        SwitchCompat biometric = shown().getView().findViewById(R.id.switch_login);
        // A cancel error from the sensor shows the cancelled dialog, disables the switch, stores
        // no token and starts no activity.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "Cancelled");
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1) != null);
        assertEquals(main.getString(R.string.title_cancel_biometric), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1)).getText().toString());
        assertTrue(!biometric.isEnabled());
        assertNull(LoginPrefs.getFirstLoginToken(main));
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void rememberedUserIsWelcomedBackAndLogsInWithTheFingerprint() throws Exception {
        // LoginSteps.rememberLogin leaves a remembered login, so the launch stops on the
        // welcome-back screen instead of a blank email form.
        LoginSteps.rememberLogin(backend);
        main = LoginSteps.launchToWelcome(backend);
        assertTrue(AppPrefs.isActiveSwitch(main));
        Fragment validate = welcomeBack();
        assertEquals(BankBackendServer.KNOWN_EMAIL, ((EditText) validate.getView().findViewById(R.id.email_user)).getText().toString());
        // The "not me" button reads the button text, a space, then the account's first name.
        assertEquals(main.getString(R.string.i_am_not_button) + " " + backend.getAccount(BankBackendServer.KNOWN_EMAIL).firstName, ((TextView) validate.getView().findViewById(R.id.i_am_not)).getText().toString());
        Fragment register = next(validate, R.id.i_am_not, RegisterEmailFragment.class);
        // Tapping "not me", then cancelling, leads back to the welcome screen, from which the
        // fingerprint login starts again.
        next(register, R.id.cancel_user, WelcomeScreenFragment.class);

        fingerprintLogin(welcomeBack());
        LoginSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the fingerprint sets the SDK state's loginType to "2".
        assertEquals("2", AppBase.sdkState.loginType);
    }

    @Test
    public void rememberedUserWithoutAnEnrolledFingerLogsInWithThePassword() throws Exception {
        LoginSteps.rememberLogin(backend);
        // The sensor's shadow is taken from the application's FingerprintManager, and no fingers
        // are enrolled, so the remembered user must log in with the password.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setDefaultFingerprints(0);
        main = LoginSteps.logInWith(backend, BankBackendServer.KNOWN_PASSWORD);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revokedFingerprintTokenGetsTheTryAgainAnswer() throws Exception {
        LoginSteps.rememberLogin(backend);
        // The server no longer holds the token the app remembered, so the fingerprint login is
        // refused with a try-again dialog and no activity starts.
        backend.getAccount(BankBackendServer.KNOWN_EMAIL).firstLoginToken = null;
        main = LoginSteps.launchToWelcome(backend);
        fingerprintLogin(welcomeBack());
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.back_alert) != null);
        assertEquals("No fue posible validar su huella.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert1)).getText().toString());
        assertEquals(main.getString(R.string.try_again), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.back_alert)).getText().toString());
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void expiredPasswordOpensTheForcedChange() throws Exception {
        // With the flag set, a correct password opens ChangePasswordSecureActivity instead of the
        // home screen.
        backend.getAccount(BankBackendServer.KNOWN_EMAIL).passwordExpired = true;
        Fragment login = registerEmail(BankBackendServer.KNOWN_EMAIL, LoginFragment.class);
        type(login, R.id.password_pass, BankBackendServer.KNOWN_PASSWORD);
        login.getView().findViewById(R.id.next_step_pass).performClick();
        LoginSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePasswordSecureActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordRecoveryReachesTheConfirmationAndBackToLogin() throws Exception {
        Fragment login = registerEmail(BankBackendServer.KNOWN_EMAIL, LoginFragment.class);
        Fragment recovery = next(login, R.id.remember_pass, PasswordRecoveryFragment.class);
        type(recovery, R.id.email_user_forgot, "bad@");
        recovery.getView().findViewById(R.id.reset_button).performClick();
        // "bad@" fails the same format check as the email screen, during the click.
        assertEquals(main.getString(R.string.error_user_mail), text(recovery, R.id.error_message));

        type(recovery, R.id.email_user_forgot, BankBackendServer.KNOWN_EMAIL);
        Fragment confirmation = next(recovery, R.id.reset_button, RecoveryConfirmationFragment.class);
        // A valid address makes the server create a reset token, and the confirmation shows that
        // address.
        assertNotNull(backend.getAccount(BankBackendServer.KNOWN_EMAIL).resetToken);
        assertEquals(BankBackendServer.KNOWN_EMAIL, text(confirmation, R.id.email_pass_recovery));

        next(confirmation, R.id.send_again, PasswordRecoveryFragment.class);
        // Reset is tapped again without typing on the recovery screen reached through send_again.
        Fragment again = next(shown(), R.id.reset_button, RecoveryConfirmationFragment.class);
        next(again, R.id.login_button, LoginFragment.class);
    }

    @Test
    public void aboutOpensTheWalkThroughAndBackOnWelcomeFinishes() throws Exception {
        main = LoginSteps.launchToWelcome(backend);
        // The about button opens WalkThroughCustomActivity from the welcome screen.
        main.findViewById(R.id.about_visa).performClick();
        assertEquals(WalkThroughCustomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        toRegisterEmail();
        // Back on the email screen does not finish the activity; goBack(null) returns to the
        // welcome screen, where back does finish it.
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        main.goBack(null);
        LoginSteps.waitFor(() -> shown() instanceof WelcomeScreenFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- steps through the app's own screens ----

    private void toRegisterEmail() throws Exception {
        // Launches only if no test set main, so tests that prepared their own launch keep it.
        if (main == null) {
            main = LoginSteps.launchToWelcome(backend);
        }
        main.findViewById(R.id.start_visa).performClick();
        // Waits for the view too, because callers look up the email field right away.
        LoginSteps.waitFor(() -> shown() instanceof RegisterEmailFragment && shown().getView() != null);
    }

    private Fragment registerEmail(String email, Class<? extends Fragment> expected) throws Exception {
        toRegisterEmail();
        type(shown(), R.id.email_user, email);
        // The expected class states which screen the app chooses for this email: AddCardFragment
        // for NEW_EMAIL, LoginFragment for KNOWN_EMAIL.
        return next(shown(), R.id.next_user, expected);
    }

    /** The new account's sign-up up to the terms screen: email, card, password. */
    private Fragment toTerms() throws Exception {
        Fragment card = registerEmail(NEW_EMAIL, AddCardFragment.class);
        typeCard(card, NEW_CARD, "12/30");
        Fragment password = next(card, R.id.next_step, PasswordFragment.class);
        // Both fields get the same value, the password the sign-up test then expects on the
        // server.
        type(password, R.id.password_pass, "Nueva-Pass-9");
        type(password, R.id.comfirm_pass, "Nueva-Pass-9");
        return next(password, R.id.next_step_pass, TermsFragment.class);
    }

    /** Start on the welcome screen of a remembered login: the ValidateEmailFragment. */
    private Fragment welcomeBack() throws Exception {
        // Waits for the welcome fragment to be resumed before tapping start, not just present.
        LoginSteps.waitFor(() -> shown() instanceof WelcomeScreenFragment && shown().isResumed());
        main.findViewById(R.id.start_visa).performClick();
        LoginSteps.waitFor(() -> shown() instanceof ValidateEmailFragment && shown().getView() != null);
        return shown();
    }

    /** Next on the welcome-back screen: the LoginFragment prompts by itself and the sensor accepts. */
    private void fingerprintLogin(Fragment validate) throws Exception {
        next(validate, R.id.next_user, LoginFragment.class);
        // The LoginFragment opens the prompt by itself; there is no session to accept until it
        // exists.
        LoginSteps.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    }

    private Fragment next(Fragment from, int button, Class<? extends Fragment> expected) throws Exception {
        from.getView().findViewById(button).performClick();
        // Requires an instance other than from, and one whose view is created, so a stale fragment
        // of the expected class is never returned and callers can use getView() at once.
        LoginSteps.waitFor(() -> expected.isInstance(shown()) && shown() != from && shown().getView() != null);
        return shown();
    }

    private Fragment shown() {
        return LoginSteps.shown(main);
    }

    /**
     * Sets the whole text at once, with no keystrokes; cardNumberTypedDigitByDigitIsAccepted
     * covers the keystroke path.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private static void typeCard(Fragment fragment, String number, String expiry) {
        // The form's first child is the number field and its second the expiry field.
        CreditCardForm form = fragment.getView().findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText(number);
        ((EditText) form.getChildAt(1)).setText(expiry);
    }

    private static String text(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        // Returns null when the view is not visible, so asserting a message equal to this also
        // asserts that it is shown.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }
}
