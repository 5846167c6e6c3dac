/*
 * Runs a sign-in screen that accepts a password or a biometric prompt, then opens the home screen.
 * onCreateView fills the email from the shared SDK state or saved preferences, wires the buttons
 * and password field, and builds one BiometricHelper whose callbacks feed back into attemptLogin.
 * attemptLogin fills AppBase.sdkState with either the typed password or a hash built from a stored
 * first-login token, and performLogin sends it as a LoginRequest. The flags biometricPending,
 * biometricCancelled and retryRequested, along with the switch and saved preferences, choose the
 * branch in attemptLogin, in the prompt callbacks and after a successful response. The only route
 * to HomeActivity is the end of the animation that playMoveUpAnimation starts.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.prilevan.visareward.Activity.ChangePasswordSecureActivity;
import com.prilevan.visareward.Activity.HomeActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the view references, the loaded animations and the login flags for one screen; only
 * LoginSaved is static, so its value lives beyond this instance.
 */
public class LoginFragment extends TrackedFragment {

    public String logTag = "LoginFragment: ";

    /**
     * Used as the back-stack name when the password recovery screen is pushed, so Back returns to
     * this screen.
     */
    public static String fragmentTag = "com.evdedex.internal.qo";

    public EditTextFont passwordField;
    public ButtonFont nextButton, cancelButton, rememberButton;
    public TextViewFont helloText, errorText, emailText;
    /**
     * The email that is shown and sent as sdkState.email by performLogin; it stays null if neither
     * source in onCreateView passes its check.
     */
    public String userName;
    private View logoView;
    public LinearLayout biometricLayout;
    public ImageButton biometricIcon;
    public SwitchCompat touchSwitch;
    /**
     * Built once per view creation and reused by every prompt that authenticateBiometric shows.
     */
    private BiometricHelper biometricHelper;
    private String biometricTitle, biometricDescription, biometricButtonText;

    Animation zoomInAnim,
            fadeInAnim,
            fadeOutAnim,
            moveAnim,
            moveUpTextAnim,
            moveUpLayoutAnim,
            moveUpAnim;

    /**
     * Flipped by the touch listener through KeyboardUtils.togglePasswordVisibility; the focus
     * listener swaps in the active eye icon only while this is false.
     */
    boolean passwordVisible = false;
    /**
     * Set true when the saved switch is on and the saved email matches, which triggers an
     * automatic prompt; the password branches of attemptLogin set it back to false.
     */
    boolean biometricPending = false;
    /**
     * Set true by prompt errors and by failed matches with no typed password; tapping the
     * biometric layout clears it. While true, a pending prompt logs in with the typed password
     * instead of the token hash.
     */
    boolean biometricCancelled = false;
    /**
     * Set by the try-again button of the status 1561 dialog and reset on each view creation; while
     * true, the next login re-enrols the biometric prompt.
     */
    boolean retryRequested = false;


    /**
     * Written to AppPrefs as the biometric-login preference whenever a biometric enrolment is
     * stored.
     */
    public static boolean LoginSaved;

    public Context context;

    AnalyticsTracker analytics;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
       // Captured once here; every preference call, the analytics tracker and the request later
       // use this context.
       context = getContext();
       this.analytics = new AnalyticsTracker(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The email in the shared SDK state takes priority over the one saved in preferences.
        if (KeyboardUtils.isNotEmpty(AppBase.sdkState.email)) {
            userName = AppBase.sdkState.email;
        } else if (KeyboardUtils.isNotEmpty(AppPrefs.getUserEmail(getContext()))) {
            userName = AppPrefs.getUserEmail(getContext());
        }

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        this.analytics.trackScreen(context, "Login_User_Password");

        zoomInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in_fade_in);
        passwordField = view.findViewById(R.id.password_pass);
        nextButton = view.findViewById(R.id.next_step_pass);
        rememberButton = view.findViewById(R.id.remember_pass);
        cancelButton = view.findViewById(R.id.cancel_user);

        helloText = view.findViewById(R.id.hiVisa);
        logoView = view.findViewById(R.id.logo_welcome);
        errorText = view.findViewById(R.id.error_message);
        biometricLayout = view.findViewById(R.id.open_biometric);
        biometricIcon = view.findViewById(R.id.biometric_icon);
        touchSwitch = view.findViewById(R.id.switch_login);
        emailText = view.findViewById(R.id.email_login_fragment);
        emailText.setText(userName);
        //cargar estilos de animación
        moveAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_fast);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
        moveUpAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up);
        moveUpTextAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_text);
        moveUpLayoutAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_layout);
        // The greeting starts moving as soon as the view is built; the other animations only load
        // here.
        helloText.startAnimation(moveUpTextAnim);

        biometricTitle = getResources().getString(R.string.title_touchId);
        biometricDescription = getResources().getString(R.string.description_touchId);
        biometricButtonText = getResources().getString(R.string.text_button_touchId);

        BiometricHelper2.checkBiometricReady(context, touchSwitch);

        // Cleared on every view creation so that a retry chosen on an earlier view does not carry
        // over.
        retryRequested = false;

        // A new single-thread executor is created per view and handed to the helper along with the
        // hosting activity.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        biometricHelper = new BiometricHelper(getActivity(), executorService, new BiometricHelper.BiometricCallback() {

            @Override
            public void onAuthenticationSucceeded(BiometricHelper.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // As with the error callback, the flags and views are touched only inside
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // passwordText is set only by attemptLogin, so it is null before the first
                        // login attempt. Example: the prompt opens automatically, the user types
                        // nothing and the match succeeds, so the third branch runs,
                        // biometricPending is true, and attemptLogin takes its token-hash branch.
                        if(biometricPending && passwordText != null && !passwordText.equals("")){
                            // After a 1561 retry, performLogin's success re-prompts. A match here
                            // stores the biometric login (flag, name, email, first-login token,
                            // switch value), clears the retry, and starts the exit animation.
                            if (retryRequested){
                                LoginSaved = true;
                                retryRequested = false;
                                AppPrefs.setLoginWithBiometric(context,LoginSaved);
                                LoginPrefs.setUserName(context, AppBase.sdkState.firstName);
                                LoginPrefs.setUserEmail(context, AppBase.sdkState.email);
                                LoginPrefs.setFirstLoginToken(context, AppBase.sdkState.firstLoginToken);
                                LoginPrefs.setSwitchLogin(context,AppUtils2.debugEnabled);
                                try {
                                    passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                    if (passwordField != null) {
                                        passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    }
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                } catch (Exception e){

                                }
                            }else{
                                // With a pending prompt, a typed password and no retry, the match
                                // leads to a fresh attemptLogin.
                                attemptLogin();
                            }
                        }else if(passwordText != null && !passwordText.equals("")) {
                            // Reached after performLogin's success enrolled the user through
                            // authenticateBiometric, which checked the switch. With the switch on,
                            // the login details are stored before the exit animation; otherwise
                            // only the animation runs.
                            if (touchSwitch.isChecked()) {
                                LoginSaved = true;
                                AppPrefs.setLoginWithBiometric(context,LoginSaved);
                                LoginPrefs.setUserName(context, AppBase.sdkState.firstName);
                                LoginPrefs.setUserEmail(context, AppBase.sdkState.email);
                                LoginPrefs.setFirstLoginToken(context, AppBase.sdkState.firstLoginToken);
                                LoginPrefs.setSwitchLogin(context,AppUtils2.debugEnabled);
                                try {
                                    passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                    if (passwordField != null) {
                                        passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    }
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                } catch (Exception e){

                                }
                            } else {
                                try {
                                    passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                    if (passwordField != null) {
                                        passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    }
                                    AppUtils2.hideText(errorText, null);

                                    playMoveUpAnimation();
                                } catch (Exception e){

                                }
                            }
                        }else {
                            // With no typed password, only an automatic prompt moves on to login,
                            // and a manual one does nothing.
                            if(biometricPending){
                                attemptLogin();
                            }
                        }
                    }
                });
            }

            @Override
            public void onAuthenticationError(final int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The callback arrives on the executor thread; the views change on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 1, 5, 11 and 12 lock the switch. Codes 7 and 9 clear a typed
                        // password, or mark the prompt cancelled when none was typed. Any other
                        // code changes nothing in this switch.
                        switch (errorCode) {//System AUTHENTICATION ERROR
                            case 1:
                            case 5:
                            case 11:
                            case 12:
                                touchSwitch.setEnabled(false);
                                touchSwitch.setClickable(false);
                                break;
                            case 7:
                            case 9:
                                //reset password field
                                if (passwordText != null && !passwordText.equals("")) {
                                    passwordField.getText().clear();
                                    passwordField.requestFocus();

                                }
                                else {
                                    biometricCancelled = true;
                                }
                                break;
                            default:

                                break;
                        }

                        // Every error ends with the prompt marked cancelled, so a later
                        // attemptLogin on a pending prompt takes the typed-password branch rather
                        // than the token hash.
                        biometricCancelled = true;
                        // The dialog's click listener has an empty body, so showing the alert is
                        // the only effect.
                        ConnectionAlertDialog.showAlertCancelable(
                                getActivity(),
                                getString(R.string.title_cancel_biometric),
                                getString(R.string.desc_cancel_biometric),
                                getString(R.string.try_again),
                                false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }
                        );
                    }
                });


            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed match clears the typed password so it must be entered again;
                        // with nothing typed, the prompt is marked cancelled.
                        if (passwordText != null && !passwordText.equals("")) {
                            passwordField.getText().clear();
                            passwordField.requestFocus();
                        } else {
                            biometricCancelled = true;
                        }
                    }
                });
            }
        });


        // The automatic prompt needs the saved switch on and the saved email equal to the SDK
        // email. Posting to a Handler made on this thread runs it after onCreateView has returned.
        if(AppPrefs.isActiveSwitch(context) && AppPrefs.getUserEmail(context).equals(AppBase.sdkState.email)){
             biometricPending = true;
             Handler biometricRequest = new Handler();
             biometricRequest.post(new Runnable() {
                @Override
                public void run() {
                    authenticateBiometric();
                }
             });
        }

        biometricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual prompt needs the switch checked and a stored first-login token.
                // Clearing the cancel flag lets a pending prompt use the token hash again.
                if (touchSwitch.isChecked() && LoginPrefs.getFirstLoginToken(context) != null) {
                    biometricCancelled = false;
                    authenticateBiometric();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button logs an event under the same key, "Login_Password", with a value
                // naming the button, before it acts.
                HashMap eventLog = new HashMap();

                eventLog.put("Login_Password", "Next");
                analytics.trackEvent("MRA_Login_User", eventLog);

                attemptLogin();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap eventLog = new HashMap();

                eventLog.put("Login_Password", "Back");
                analytics.trackEvent("MRA_Login_User", eventLog);

                navigator.popBackStack();
            }
        });

        rememberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap eventLog = new HashMap();
                eventLog.put("Login_Password", "I_Forgot_My_Password");
                analytics.trackEvent("MRA_Login_User", eventLog);

                // Replaces the fragment_main container with the recovery screen and records the
                // step under fragmentTag so Back returns here; the bundle is empty.
                PasswordRecoveryFragment passwordRecoveryFragment = new PasswordRecoveryFragment();
                Bundle bundle = new Bundle();
                passwordRecoveryFragment.setArguments(bundle);
                FragmentTransaction transaction = navigator.beginTransaction();
                transaction.replace(R.id.fragment_main, passwordRecoveryFragment);
                transaction.addToBackStack(LoginFragment.fragmentTag);
                transaction.commit();
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus while the password is hidden gives the field its active background
                // and the active eye icon.
                if (hasFocus) {
                    if (!passwordVisible) {
                        passwordField.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                        passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.eye_icon_active), null);
                    }
                }
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the field still handles the
                // touch as usual after the visibility toggle.
                passwordVisible = KeyboardUtils.togglePasswordVisibility(passwordField, passwordVisible, event);
                return false;
            }
        });

        moveUpLayoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the logo animation ends, the greeting is hidden, the name and email are
                // saved, and the home screen starts. Finishing the activity removes the login
                // screen from Back.
                helloText.setVisibility(View.INVISIBLE);
                AppPrefs.setNameUser(getActivity(), AppBase.sdkState.firstName);
                AppPrefs.setUserEmail(getActivity(), AppBase.sdkState.email);
                startActivity(new Intent(getContext(), HomeActivity.class));
                getActivity().finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }


    public void playMoveUpAnimation(){
        // Every success path in this screen ends here; navigation is done by the listener set on
        // moveUpLayoutAnim in onCreateView.
        logoView.startAnimation(moveUpLayoutAnim);
    }

    public void authenticateBiometric(){
        // Checks the switch and shows the prompt only when BiometricHelper2 reports readiness.
        // Otherwise the saved switch is turned off, so the next view creation skips the automatic
        // prompt.
        if(BiometricHelper2.checkBiometricReady(context, touchSwitch)){
            touchSwitch.setChecked(true);

            final BiometricHelper helper = this.biometricHelper;
            final String title = this.biometricTitle, description = this.biometricDescription, buttonText = this.biometricButtonText;

            // The title, description and negative-button text come from resources read in
            // onCreateView; the subtitle is a single space.
            final BiometricHelper.PromptInfo promptInfo = new BiometricHelper.PromptInfo.PromptInfoBuilder()
                    .setTitle(title)
                    .setSubtitle(" ")
                    .setDescription(description)
                    .setNegativeButtonText(buttonText)
                    .build();

            helper.authenticate(promptInfo);
        }else {
            AppPrefs.setActiveSwitch(context, false);
        }
    }

    /**
     * A copy of the field text taken at each attemptLogin; the prompt callbacks read this copy,
     * not the live field.
     */
    String passwordText;
    public void attemptLogin(){

        // String.valueOf never returns null, so after this line the null checks below reduce to
        // the empty-string test.
        passwordText = String.valueOf(passwordField.getText());

        // Password-only path; both branches require a typed password.
        if(!AppPrefs.isActiveSwitch(context)){//ONLY PASSWORD
            // The switch is unchecked, so this is a plain password login with loginType "1" and
            // biometric use off. The value of AppUtils2.debugEnabled is later stored by
            // setSwitchLogin.
            if((passwordText != null && !passwordText.equals("")) && !touchSwitch.isChecked()){
                AppBase.sdkState.password = passwordText;
                AppBase.sdkState.loginType = "1";
                AppBase.sdkState.useBiometric = false;

                AppUtils2.debugEnabled = false;
                biometricPending = false;
                performLogin();
            }else if(passwordText != null && !passwordText.equals("")){

                // The switch is checked but the saved preference is off. useBiometric is set and
                // authToken cleared. On success, performLogin finds biometricPending false and
                // calls authenticateBiometric, and a match then stores the biometric login.
                AppBase.sdkState.password = passwordText;
                AppBase.sdkState.loginType = "1";
                AppBase.sdkState.useBiometric = true;
                AppBase.sdkState.authToken = null;

                AppUtils2.debugEnabled = true;
                biometricPending = false;
                performLogin();

            }else {
                showPasswordError();
            }
        }else {//Biometric

            // When no first-login token is stored, this branch does nothing and no error is shown.
            if(LoginPrefs.getFirstLoginToken(context) != null){

                if(biometricPending){

                    // The token hash is used only for a pending prompt that was not cancelled and
                    // is not a retry, and it is sent with loginType "2".
                    if (!biometricCancelled && !retryRequested) {

                        AppBase.sdkState.loginType = "2";
                        AppBase.sdkState.useBiometric = false;

                        String firstToken = LoginPrefs.getFirstLoginToken(context);

                        // The pepper is one half of the saved salt, picked by whether the day of
                        // the month is even. Example: day "14" with a 20-character salt gives
                        // characters 0–9; day "15" gives characters 10–19. For a 21-character
                        // salt, the halves are 10 and 11 characters.
                        String salt =  AppPrefs.getPrefs(context).getString("salt_universal", null);
                        Date date = new Date();
                        // The day comes from the device clock and default locale, so the half
                        // chosen follows the device date.
                        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(date);
                        String pepperSalt;

                        if((Integer.parseInt(day)%2)==0){//GENERA EL PEPPER
                            pepperSalt = salt.substring(0, salt.length()/2);
                        } else {
                            pepperSalt = salt.substring(salt.length()/2);
                        }
                        // KeyboardUtils.hmacSha512Base64 is applied to the pepper, userName and
                        // the first-login token, and its result is sent as hashedPassword in place
                        // of a typed password.
                        String bcryptHash2 =  KeyboardUtils.hmacSha512Base64(pepperSalt, userName, firstToken);
                        AppBase.sdkState.hashedPassword = bcryptHash2;

                        performLogin();

                    } else {
                        // A cancelled prompt or a retry falls back to the typed password. A retry
                        // also sets useBiometric and clears authToken, so success prompts again.
                        AppBase.sdkState.password = passwordText;
                        AppBase.sdkState.loginType = "1";

                        if(retryRequested){
                            AppBase.sdkState.useBiometric = true;
                            AppBase.sdkState.authToken = null;

                        } else {
                            AppBase.sdkState.useBiometric = false;
                        }

                        AppUtils2.debugEnabled = true;
                        performLogin();
                    }
                }else {
                    // Without a pending prompt, this matches the password-only branches: the
                    // switch state decides whether useBiometric is set.
                    if(passwordText != null && !passwordText.equals("")){

                        if (touchSwitch.isChecked()){
                            AppBase.sdkState.password = passwordText;
                            AppBase.sdkState.loginType = "1";

                            AppBase.sdkState.useBiometric = true;
                            AppBase.sdkState.authToken = null;

                            AppUtils2.debugEnabled = true;
                            biometricPending = false;
                            performLogin();

                        } else {
                            AppBase.sdkState.password = passwordText;
                            AppBase.sdkState.loginType = "1";
                            AppBase.sdkState.useBiometric = false;

                            AppUtils2.debugEnabled = false;
                            biometricPending = false;
                            performLogin();
                        }

                    }else {
                        showPasswordError();
                    }
                }
            }
        }
    }

    private void performLogin(){
        // userName overwrites the SDK email before the whole shared state is wrapped in an
        // AccountState and sent.
        AppBase.sdkState.email = userName;
        AppBase.sdkState.loginPending = false;

        AccountState accountState = new AccountState();
        accountState.account = AppBase.sdkState;
        LoginRequest loginRequest = new LoginRequest(context, accountState);
        loginRequest.send(accountState, new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                AccountState accountState = (AccountState) response;

                // Primary accounts go to ChangePasswordSecureActivity and the activity finishes,
                // before any response state is copied into AppBase.
                if (accountState.account.isPrimary) {
                    startActivity(new Intent(getContext(), ChangePasswordSecureActivity.class));
                    getActivity().finish();
                } else {
                    // The response replaces the shared account, bank and points state that later
                    // screens read from AppBase.
                    AppBase.sdkState = accountState.account;
                    AppBase.messageState = accountState.bank;
                    AppBase.pushState = accountState.points;

                    AppPrefs.setUserEmail(context,AppBase.sdkState.email);
                    AppPrefs.setNameUser(getActivity(), AppBase.sdkState.firstName);
                    // Checked switch: a pending, cancelled prompt animates out, a pending retry
                    // prompts again, any other pending prompt animates out, and a prompt that was
                    // not pending prompts to enrol. Unchecked switch: the screen animates out.
                    if (touchSwitch.isChecked()){
                        if(biometricPending){
                            if(biometricCancelled){//BIOMETRIC CANCELLED and SUCCESS LOGIN

                                try {
                                    passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    AppUtils2.hideText(errorText, null);
                                    playMoveUpAnimation();
                                    if (passwordField != null) {
                                        passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                                    }
                                    AppUtils2.hideText(errorText, null);
                                    playMoveUpAnimation();
                                } catch (Exception e){

                                }
                                playMoveUpAnimation();

                            }else{//BIOMETRIC READY and SUCCESS LOGIN
                                if (retryRequested){//RE SING IN BIOMETRIC RETRY


                                    authenticateBiometric();


                                }else {
                                    playMoveUpAnimation();

                                }
                            }
                        }else {//WITHOUT BIOMETRIC PENDING

                            authenticateBiometric();

                        }
                    } else {//SUCCESS LOGIN NO BIOMETRIC
                        try {
                            passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                            AppUtils2.hideText(errorText, null);
                            playMoveUpAnimation();
                            if (passwordField != null) {
                                passwordField.setBackground(getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
                            }
                            AppUtils2.hideText(errorText, null);
                            playMoveUpAnimation();
                        } catch (Exception e){

                        }
                    }
                }
            }

            @Override
            public void onError(TaskResult result) {
                String errorMsg = result.message;
                // The message is split once at "."; for statuses 181 and 1561, element 0 becomes
                // the dialog title and element 1 its text.
                String[] errorMsgAlert = KeyboardUtils.splitOnce(errorMsg, ".");
                // Status 181 shows an OK dialog that pops the back stack. Status 1561 offers a
                // try-again that sets retryRequested. Any other status marks the field red and
                // shows the full message.
                if (result.status.equals("181")) {
                    ConnectionAlertDialog.showAlertCancelable(
                            getActivity(),
                            errorMsgAlert[0],
                            errorMsgAlert[1],
                            getActivity().getString(R.string.vop_ok),
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigator.popBackStack();
                                }
                            }
                    );
                } else if (result.status.equals("1561")) {
                    ConnectionAlertDialog.showAlertCancelable(
                            getActivity(),
                            errorMsgAlert[0],
                            errorMsgAlert[1],
                            getActivity().getString(R.string.try_again),
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    retryRequested = true;
                                }
                            }
                    );
                } else {
                    passwordField.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    AppUtils2.showText(errorText, errorMsg);
                }
            }
        });

    }

    /**
     * Used when no password was typed: the field turns red and the resource error text appears.
     */
    private void showPasswordError(){
        passwordField.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
        AppUtils2.showText(errorText, getString(R.string.error_password));
    }

}
