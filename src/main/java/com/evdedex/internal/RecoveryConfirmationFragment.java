/*
 * Shows the check-your-inbox screen after a reset request, with the address that
 * ResetAnimationListener passes in. The address is read from the arguments when the view is
 * created. onActivityCreated then binds the views, starts the entry animations and wires three
 * buttons. The login button pops back to the login screen, while send-again and cancel each pop
 * one entry, back to the recovery screen.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.Locale;

/**
 * Fragment that Sucessful passworf recovered
 */
public final class RecoveryConfirmationFragment extends
		BaseFragment {

    Animation fadeInAnimation;
    Animation moveAnimation;
    Animation fadeOutAnimation;
    Animation moveUpAnimation;
    /**
     * Set in onCreate and used to build the tracker and for the screen tracking call.
     */
    public Context c;
    Animation moveUpTextAnimation;
    Animation moveUpLayoutAnimation;
    public TextViewFont titleView;
    public TextViewFont descriptionView;
    public TextViewFont emailView;

    public ButtonFont loginButton;
    public ButtonFont sendAgainButton;
    public ButtonFont cancelButton;
	private View logoView;

	/**
	 * Filled from the "emailKey" argument in onCreateView and shown in emailView once the views
	 * are bound.
	 */
	public String emailAddress;

	AnalyticsTracker tracker5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        c = getContext();


		tracker5 = new AnalyticsTracker(c);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        emailAddress = arguments.getString("emailKey");

		return inflater.inflate(R.layout.fragment_recovery_confirmation,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Logs the screen view once the activity exists. tracker5 was already built in onCreate.
		tracker5.trackScreen(c, "Password_Successful");

		titleView = (TextViewFont) mView.findViewById(R.id.forgot_title);
		descriptionView = (TextViewFont) mView.findViewById(R.id.forgot_title_desc1);
		sendAgainButton = (ButtonFont) mView.findViewById(R.id.send_again);
		cancelButton = (ButtonFont) mView.findViewById(R.id.cancel_user_conf);
		loginButton = (ButtonFont)mView.findViewById(R.id.login_button);
		logoView = mView.findViewById(R.id.logo_welcome);
		emailView = (TextViewFont) mView.findViewById(R.id.email_pass_recovery);

        emailView.setText(emailAddress);
		
		//obtain layout animations 
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_fast);
		moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
		moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up);
		moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_text);
		moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_layout);
		
		 //dont show on spanish
        if(Locale.getDefault().getLanguage().equals("es")) {
        	titleView.setVisibility(View.INVISIBLE);
        }
		
		// The three labels share one Animation instance, so they move together.
		titleView.startAnimation(moveUpTextAnimation);
		descriptionView.startAnimation(moveUpTextAnimation);
		emailView.startAnimation(moveUpTextAnimation);

		loginButton.setOnClickListener(new LoginReturnClickListener(this));
		sendAgainButton.setOnClickListener(new SendAgainClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		 //Listen to end
        moveUpLayoutAnimation.setAnimationListener(new ConfirmAnimationListener(this));
      
	}
}
