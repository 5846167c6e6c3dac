/*
 * Collects an email on the registration screen, checks its format and looks up the matching
 * account before moving on. Next calls registerUser only for a valid address; registerUser clears
 * the token on the shared AppBase.sdkState, stores the typed email there and passes that state to
 * GetAccountHandler.loadAccount. On success the response replaces AppBase.sdkState, its
 * idAuthStatus goes into nextStep and the logo animation starts. The end of that animation opens
 * the card screen for "1" or the login screen for "2". Lookup errors appear either as dialogs or
 * inline in errorText. onCreate must run before onCreateView because the view code uses the
 * context and tracker it sets.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

public class RegisterEmailFragment extends KeyListenerFragment {
    /**
     * Back-stack name given to the transactions that move from this screen to the card or login
     * screen.
     */
    public static String TAG = "com.evdedex.internal.rb";

    public EditText emailInput;
    public ButtonFont  nextButton, cancelButton;
    public Context context;
    public TextViewFont titleText, subtitleText, errorText;
    /**
     * Holds the result of the latest Next validation and is read only right after it is set.
     */
    boolean emailValid;
    /**
     * Filled only from the account response's idAuthStatus in registerUser; layoutAnimation is
     * started only after that assignment, so the end listener reads it once a lookup has
     * succeeded.
     */
    String nextStep;
    private Animation fadeInFastAnimation,fadeOutAnimation, moveAnimation, moveUpAnimation, moveUpTextAnimation;
    Animation layoutAnimation;   AnalyticsTracker tracker;
    View logoView;
    @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept in a field because the listeners built in onCreateView use it for resources and
            // preferences.
            context = getContext();
            tracker = new AnalyticsTracker(context);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false; the returned view is attached by the fragment
            // framework.
            View v = inflater.inflate(com.prilevan.visareward.R.layout.fragment_starting_user_email, container, false);
            // Logged on every view creation, so returning to this screen from the back stack logs
            // the screen again.
            tracker.trackScreen(context, "Verify_User_Email");

            titleText = (TextViewFont) v.findViewById(com.prilevan.visareward.R.id.hiVisa);
            subtitleText = (TextViewFont) v.findViewById(com.prilevan.visareward.R.id.hiVisa2);
            emailInput = (EditText) v.findViewById(com.prilevan.visareward.R.id.email_user);
            nextButton = (ButtonFont) v.findViewById(com.prilevan.visareward.R.id.next_user);
            cancelButton = (ButtonFont) v.findViewById(com.prilevan.visareward.R.id.cancel_user);

            emailInput.addTextChangedListener(new EmptyTextWatcher());
            logoView = v.findViewById(com.prilevan.visareward.R.id.logo_welcome);
            errorText = (TextViewFont) v.findViewById(com.prilevan.visareward.R.id.error_message);
            fadeInFastAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.fade_in_fast);

            moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.move);

             fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.fade_out);
             moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.move_up);
            moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.move_up_text);
            layoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    com.prilevan.visareward.R.anim.move_up_layout);

            // Any edit hides the error text and puts the gray active border back, undoing the red
            // border a failed Next sets.
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    AppUtils2.hideText(errorText, null);
                    emailInput.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                }
            });

            // Both title lines share one Animation instance, so they move together.
            titleText.startAnimation(moveUpTextAnimation);
            subtitleText.startAnimation(moveUpTextAnimation);

            // Gaining focus restores the gray active border; losing focus leaves whatever border
            // is shown.
            emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        emailInput.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                    }
                }
            });

            // The Next event is logged before validation, so every tap is counted whether or not
            // the email passes.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> event = new HashMap<String, String>();
                    event.put("Register_Email", "Next");
                    tracker.trackEvent("MRA_Register_First_Time", event);
                    emailValid = AppUtils2.isValidEmail(emailInput.getText());

                        if (emailValid) {

                                registerUser();
                        } else {
                            // A failed check turns the border red and shows the error string; the
                            // text watcher above clears both on the next edit.
                            emailInput.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                            AppUtils2.showText(errorText, getString(R.string.error_user_mail));
                        }
                }
            });

            // Cancel does not pop this screen: it puts a new WelcomeScreenFragment in its place
            // and adds that change to the back stack unnamed, so Back from the welcome screen
            // returns here.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> event = new HashMap<String, String>();
                    event.put("Register_Email", "Back");
                    tracker.trackEvent("MRA_Register_First_Time", event);
                    WelcomeScreenFragment welcomeScreenFragment = new WelcomeScreenFragment();
                    welcomeScreenFragment.setArguments(new Bundle());
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_main, welcomeScreenFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            // The screen changes only when the logo animation ends, so the animation always plays
            // fully before the next fragment appears.
            layoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For "1" the email is saved in preferences and passed as "user_email" to the
                    // card screen; any value other than "1" or "2" leaves the user on this screen.
                    if (nextStep.equals("1")) {
                        String user = emailInput.getText().toString();
                        AppPrefs.setUserEmail(context, user);
                        AddCardFragment addCardFragment = new AddCardFragment();
                        Bundle args = new Bundle();
                        args.putString("user_email", user);
                        addCardFragment.setArguments(args);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.replace(com.prilevan.visareward.R.id.fragment_main, addCardFragment);
                        transaction.addToBackStack(TAG);
                        transaction.commit();
                    }else if(nextStep.equals("2")){
                        // For "2" the titles are hidden before the login screen, which gets an
                        // empty Bundle, replaces this one.
                        titleText.setVisibility(View.INVISIBLE);
                        subtitleText.setVisibility(View.INVISIBLE);
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle args = new Bundle();
                        loginFragment.setArguments(args);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.replace(com.prilevan.visareward.R.id.fragment_main, loginFragment);
                        transaction.addToBackStack(TAG);
                        transaction.commit();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return v;
        }

    /**
     * Starts the account lookup for the typed email; only the Next handler and the retry button of
     * the connection alert call it.
     */
    public final void registerUser(){
            try {
                // Clears any earlier token and puts the current field text on the shared state
                // that loadAccount receives.
                AppBase.sdkState.authToken = null;
                AppBase.sdkState.email = emailInput.getText().toString();

                GetAccountHandler handler = new GetAccountHandler(getContext());
                handler.loadAccount(AppBase.sdkState, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {

                        // The response replaces the whole shared account object, so later screens
                        // reading AppBase.sdkState see the looked-up account.
                        AppBase.sdkState = (AccountData) o;
                        nextStep = AppBase.sdkState.idAuthStatus;

                        // Starts the animation whose end listener routes on nextStep.
                        logoView.startAnimation(layoutAnimation);
                    }

                    @Override
                    public void onError(TaskResult error) {
                        String msgString = error.message;
                        // Statuses "179" and "181" take the same path: the message is split once
                        // at "." with splitOnce, and the two parts become the dialog's title and
                        // body.
                        if(error.status.equals("179")) {
                            String[] msgArray = KeyboardUtils.splitOnce(msgString, ".");
                            ConnectionAlertDialog.showAlertCancelable(getActivity(), msgArray[0], msgArray[1], getActivity().getString(R.string.vop_ok), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }else if (error.status.equals("181")){
                            String[] msgArray = KeyboardUtils.splitOnce(msgString, ".");
                            ConnectionAlertDialog.showAlertCancelable(getActivity(), msgArray[0], msgArray[1], getActivity().getString(R.string.vop_ok), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }else{
                            // Any other status is shown inline with line breaks removed, so
                            // "Bad\nrequest" is shown as "Badrequest".
                            msgString = error.message.replace("\n", "");
                            AppUtils2.showText(errorText, msgString);
                        }
                    }
                });
            }catch (Exception e){
                // An exception thrown while starting the lookup shows a connection alert whose
                // button calls registerUser again, which reads the email field afresh.
                ConnectionAlertDialog.showAlert(getActivity(), getActivity().getString(R.string.text_alert_connection_1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerUser();
                    }
                });
            }

    }
    /**
     * All three TextWatcher callbacks have empty bodies, so attaching it has no effect on the
     * text.
     */
    public final class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    }
}
