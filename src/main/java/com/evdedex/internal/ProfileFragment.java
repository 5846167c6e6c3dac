/*
 * Shows the user's name and email from the shared AppBase.sdkState and offers a button that logs
 * an analytics event and starts ChangePasswordActivity. Views are bound in onViewCreated, and each
 * resume logs the screen view.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevan.visareward.Activity.ChangePasswordActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

/**
 * Shows the user's profile and opens the change password screen.
 */
public final class ProfileFragment extends BaseFragment {

    /** Screen Track. */
    AnalyticsTracker tracker;
    /** Application context. */
    public Context context;
    private TextViewFont nameView;
    private TextViewFont emailView;
    private ButtonFont changePasswordButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.tracker = new AnalyticsTracker(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_my_profile, container, false);
    }

    @Override
    public void onViewCreated(final Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        changePasswordButton = (ButtonFont) rootView.findViewById(R.id.change_pass_button);
        nameView = (TextViewFont) rootView.findViewById(R.id.nameU);
        emailView = (TextViewFont) rootView.findViewById(R.id.emailU);

        // The name is first and last name joined by one space. Both values are read once per view
        // creation, so later changes to the shared state appear only after the view is rebuilt.
        nameView.setText(AppBase.sdkState.firstName + " " + AppBase.sdkState.lastName);
        emailView.setText(AppBase.sdkState.email);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Changes_to_Your_Account_Password", "Change_Password");
                tracker.trackEvent("MRA_Start_MyRewards_My_Profile", flurryParams);
                // The activity is started without finishing this screen, so Back from the password
                // screen returns to the profile.
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                getContext().startActivity(intent);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        new AnalyticsTracker(context).trackScreen(context, "My_Profile");
    }
}
