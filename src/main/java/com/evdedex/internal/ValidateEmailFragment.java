/*
 * Greets a returning user with a prefilled email, then either moves on to login or lets the user
 * register as someone else. The email and first name are each taken from the in-memory SDK state
 * first, then the stored user-info map, then stored preferences. Next submits the typed email to
 * GetAccountHandler. On success, the returned account replaces the shared SDK state and the logo's
 * move-up animation starts, and the end of that animation swaps in a LoginFragment. A failed
 * lookup shows either an alert or an inline message depending on its status, and an exception
 * shows a retry alert.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevan.visareward.Activity.MainActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

public class ValidateEmailFragment extends KeyListenerFragment {

    public static String TAG = "com.evdedex.internal.rf";
    public Context context;
    public TextViewFont welcomeText,welcomeSubText,errorText;
    public EditTextFont emailInput;
    public ButtonFont notUserButton,nextButton,cancelButton;
    public String email;
    AnalyticsTracker analytics;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation moveAnimation;
    Animation moveUpAnimation;
    Animation moveUpTextAnimation;
    Animation moveUpLayoutAnimation;
    View logoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        analytics = new AnalyticsTracker(context);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each source is used only when the ones before it come up empty. For example, a blank SDK
        // email with a non-empty user-info map gives that map's user_email entry.
        if (KeyboardUtils.isNotEmpty(AppBase.sdkState.email)){
            email = AppBase.sdkState.email;
        }else if (!AppPrefs.getUserInfoMap(getActivity()).isEmpty()){
            email = AppPrefs.getUserInfoMap(getActivity()).get("user_email").toString();
        }else if (KeyboardUtils.isNotEmpty( AppPrefs.getUserEmail(getActivity())) ){
            email = AppPrefs.getUserEmail(getActivity());
        }

        View view = inflater.inflate(R.layout.fragment_validate_email, container, false);

        analytics.trackScreen(context, "Login_User_Email");

        welcomeText = (TextViewFont) view.findViewById(R.id.hiVisa);
        welcomeSubText = (TextViewFont) view.findViewById(R.id.hiVisa2);

        errorText = (TextViewFont) view.findViewById(R.id.error_message);
        emailInput = (EditTextFont) view.findViewById(R.id.email_user);

        // email is still null when no source has one, and a TextView shows null text as empty.
        emailInput.setText(email);

        notUserButton = (ButtonFont) view.findViewById(R.id.i_am_not);
        nextButton = (ButtonFont) view.findViewById(R.id.next_user);
        cancelButton = (ButtonFont) view.findViewById(R.id.cancel_user);

        logoView = view.findViewById(R.id.logo_welcome);


        // All six animations are loaded with the application context. moveUpLayoutAnimation is the
        // one whose end drives navigation to login.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.fade_in_fast);
        moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.move);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.fade_out);
        moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.move_up);
        moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.move_up_text);
        moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), com.prilevan.visareward.R.anim.move_up_layout);


        // The same Animation instance runs on both greeting lines, so they move together.
        welcomeText.startAnimation(moveUpTextAnimation);
        welcomeSubText.startAnimation(moveUpTextAnimation);

        // When no source supplies a name, it stays empty and the greeting ends with a space before
        // the exclamation mark.
        String name = "";

        if (KeyboardUtils.isNotEmpty(AppBase.sdkState.firstName)){
            name = AppBase.sdkState.firstName;
        }else if (!AppPrefs.getUserInfoMap(getActivity()).isEmpty()){
            name = AppPrefs.getUserInfoMap(getActivity()).get("name_user").toString();
        }else if (KeyboardUtils.isNotEmpty( AppPrefs.getUserEmail(getActivity())) ){
            // This branch is taken when a stored email exists, and it then reads the stored user
            // name rather than the email.
            name = AppPrefs.getNameUser(getActivity());
        }

        welcomeText.setText(getString(R.string.welcome) + " " + name + "!");
        notUserButton.setText(getString(R.string.i_am_not_button) + " " + name);

        notUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> trackEvent = new HashMap<>();
                trackEvent.put("Change_User","I_m_Not_User");

                analytics.trackEvent("MRA_Login_User", trackEvent);

                // The SDK auth token is dropped before registration opens, so the next screen
                // starts without the current user's token. The transaction goes on the back stack
                // with no name.
                AppBase.sdkState.authToken = null;
                RegisterEmailFragment registerFragment = new RegisterEmailFragment();

                Bundle args = new Bundle();
                registerFragment.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fragment_main, registerFragment);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> trackEvent = new HashMap<>();
                trackEvent.put("Access_User","Next");

                analytics.trackEvent("MRA_Login_User", trackEvent);
                submitEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> trackEvent = new HashMap<>();
                trackEvent.put("Access_User","Back");

                // The host activity must be a MainActivity for this cast and goBack to work.
                analytics.trackEvent("MRA_Login_User", trackEvent);
                ((MainActivity) getActivity()).goBack(view);
            }
        });

        moveUpLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is reached only after submitEmail succeeds and starts the logo animation.
                // The greeting is hidden before the login screen replaces this one.
                welcomeText.setVisibility(View.INVISIBLE);
                welcomeSubText.setVisibility(View.INVISIBLE);

                // The login screen receives the email stored in preferences, not the text typed
                // into emailInput or the email field of this fragment.
                String email = AppPrefs.getUserEmail(getContext());

                LoginFragment fragment = new LoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("user_email", email);

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fragment_main, fragment);
                // The entry is added under this fragment's TAG so it can be found on the back
                // stack by name.
                ft.addToBackStack(TAG);
                ft.commit();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return view;
    }

    public final void submitEmail() {
        try {
            // The typed email goes into the shared SDK state before the lookup, so that state
            // holds it even when the lookup fails.
            AppBase.sdkState.email = emailInput.getText().toString();
            GetAccountHandler accountHandler = new GetAccountHandler(getContext());
            accountHandler.loadAccount(AppBase.sdkState, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The whole shared state object is replaced, so the result must be an
                    // AccountData or this cast throws ClassCastException.
                    AppBase.sdkState = (AccountData) result;
                    logoView.startAnimation(moveUpLayoutAnimation);
                }

                @Override
                public void onError(TaskResult errorResponse) {
                    String errorMessage = errorResponse.message;

                    // Statuses 179 and 181 are handled the same way. The message is split once at
                    // a dot, and its two parts become the title and body of a cancelable alert
                    // whose button does nothing. errorResponse.status must not be null here.
                    if (errorResponse.status.equals("179")) {
                        String[] messages = KeyboardUtils.splitOnce(errorMessage, ".");
                        ConnectionAlertDialog.showAlertCancelable(getActivity(), messages[0], messages[1], getActivity().getString(R.string.vop_ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    } else if (errorResponse.status.equals("181")) {
                        String[] messages = KeyboardUtils.splitOnce(errorMessage, ".");
                        ConnectionAlertDialog.showAlertCancelable(getActivity(), messages[0], messages[1], getActivity().getString(R.string.vop_ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    } else {
                        // Every other status shows the message inline with line breaks removed, so
                        // "Invalid\nemail" is shown as "Invalidemail".
                        errorMessage = errorResponse.message;
                        errorMessage = errorMessage.replace("\n", "");
                        AppUtils2.showText(errorText, errorMessage);
                    }
                }

            });

        }catch (Exception e){
            // An exception thrown while starting the lookup shows a connection alert. Its button
            // calls submitEmail again, which re-reads the input field.
            ConnectionAlertDialog.showAlert(getActivity(),getActivity().getString(R.string.text_alert_connection_1), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitEmail();
                }
            });
        }
    }
}
