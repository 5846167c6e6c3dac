/*
 * Builds the settings screen: a greeting with the user's first name and email, a row that swaps in
 * ProfileFragment, a notification switch backed by a stored preference, tutorial and terms
 * buttons, and logout. Everything is wired in onViewCreated, and actions log events through the
 * tracker created in onCreate. Logout clears stored preferences, starts DeleteTokenService and
 * closes the session, then restarts at the main screen however the request ends.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.prilevan.visareward.Activity.HomeActivity;
import com.prilevan.visareward.Activity.WalkThroughCustomActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.Evdedex.DeleteTokenService;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.ButtonFontSettings;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;
import java.util.Locale;

/**
 * Settings fragment of the application.
 */
public final class SettingsFragment extends BaseFragment {


    private View userView;
    private TextViewFont nameUserView;
    private TextViewFont emailUserView;
    private ButtonFontSettings logoutButton;

    /** Screen Track. */
    AnalyticsTracker tracker;
    public String userName;
    private SwitchCompat switchView;
    private ButtonFont tutorialButton;
    private ButtonFont termsButton;
    private View logoWelcomeView;
    Animation moveUpLayoutAnimation;
    public String userEmail;
    /** Application context. */
    public Context context;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.tracker = new AnalyticsTracker(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_header, container, false);
    }

    @Override
    public void onViewCreated(final Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        //Preferences
        userEmail = AppPrefs.getUserEmail(getContext());
        userName = AppPrefs.getNameUser(getContext());
        String nameUser = AppPrefs.getNameUser(getContext());
        String nameSur = AppPrefs.getUserEmail(getContext());
        userView = rootView.findViewById(R.id.userView);
        logoutButton = (ButtonFontSettings) rootView.findViewById(R.id.logout);
        nameUserView = (TextViewFont) rootView.findViewById(R.id.nameUser);
        emailUserView = (TextViewFont) rootView.findViewById(R.id.emailUser);
        switchView = (SwitchCompat) rootView.findViewById(R.id.switchPreferences);
        logoWelcomeView = rootView.findViewById(R.id.logo_welcome);

        moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_layout);

        // The greeting is the localized prefix, a space, the first name and "!"; the email below
        // it is drawn in the inactive text colour.
        nameUserView.setText(getString(R.string.pref_name_user) + " " + AppBase.sdkState.firstName + "!");
        emailUserView.setText(AppBase.sdkState.email);
        emailUserView.setTextColor(emailUserView.getContext().getResources().getColor(R.color.text_color_inactive));

        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Replaces the content of the settings_fragment container with a new
                // ProfileFragment and adds the transaction to the back stack, so Back returns to
                // settings.
                final FragmentTransaction transaction = SettingsFragment.this.fragmentManager.beginTransaction();
                final ProfileFragment profileFragment = new ProfileFragment();
                transaction.replace(R.id.settings_fragment, profileFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }

        });

        // The switch defaults to on when no value is stored, for example after logout has cleared
        // the preferences.
        switchView.setChecked(AppPrefs.getPrefs(getContext()).getBoolean("notification_user", true));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // commit writes synchronously on each toggle, so the stored value matches the
                // switch before the listener returns.
                final SharedPreferences.Editor editor = AppPrefs.getPrefs(getContext()).edit();
                editor.putBoolean("notification_user", isChecked);
                editor.commit();

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Log_Out_User", "Log_Out");
                tracker.trackEvent("MRA_Start_MyRewards_Settings", flurryParams);
                // The user id is read from preferences before they are cleared below; moving this
                // call after the clear would pass whatever the emptied store returns.
                SubscriptionManager.getInstance().unsubscribe(AppPrefs.getUserId(context));
                SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
                editor.clear();
                editor.apply();
                editor = AppPrefs.getPrefs(context).edit();
                editor.clear();
                editor.apply();
                // The push token of this user goes too.
                context.startService(new Intent(context, DeleteTokenService.class));

                // The close request goes out after local data is removed. Both callbacks restart
                // at the main screen, so logout completes even when the request fails.
                CloseSessionRequest mAuthenticationHandler = new CloseSessionRequest(SettingsFragment.this.getContext());
                final SettingsFragment settings = SettingsFragment.this;
                mAuthenticationHandler.send(AppBase.sdkState, new ResponseCallback() {

                    @Override
                    public void onSuccess(final Object response) {
                        KeyboardUtils.restartToMain(settings.getActivity());
                    }

                    @Override
                    public void onError(final TaskResult error) {
                        KeyboardUtils.restartToMain(settings.getActivity());
                    }
                });

            }
        });

        tutorialButton = (ButtonFont) rootView.findViewById(R.id.tutorialPreferecence);
        termsButton = (ButtonFont) rootView.findViewById(R.id.termsPreferecence);

        tutorialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Settings", "Tutorial");
                tracker.trackEvent("MRA_Start_MyRewards_Settings", flurryParams);

                Intent walkThroughCustomActivity = new Intent(getContext(), WalkThroughCustomActivity.class);
                startActivity(walkThroughCustomActivity);
            }

        });

        termsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Settings", "Term_And_Conditions");
                tracker.trackEvent("MRA_Start_MyRewards_Settings", flurryParams);

                tracker.trackScreen(context, "Settings_Term_And_Conditions");

                // The Spanish URL decides both choices: if it is empty, the result is an empty
                // string even when an English URL exists. Otherwise a device language of "es"
                // picks the Spanish URL, and any other language, such as "fr", picks the English
                // one.
                String webURL = KeyboardUtils.isNotEmpty(AppBase.eventState.getSpanishTermsUrl()) ? (Locale.getDefault().getLanguage().equals("es") ? AppBase.eventState.getSpanishTermsUrl() : AppBase.eventState.getEnglishTermsUrl()) : "";

                HomeActivity.openWebPageTitled(webURL, getString(R.string.terms_web_title));

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the tracker created in onCreate and logs the settings screen on each resume.
        tracker.trackScreen(context, "Settings");
    }

}
