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

	public String emailAddress;

	/**
	 * Package-private so the click listeners in this package can log through it.
	 */
	AnalyticsTracker tracker5;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
        // Context and tracker are created here, because the later setup step calls trackScreen on
        // tracker5.
        c = l();


		tracker5 = new AnalyticsTracker(c);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The email comes from the "emailKey" argument that ResetAnimationListener puts in the
        // Bundle.
        emailAddress = y.getString("emailKey");

		return inflater.inflate(R.layout.fragment_recovery_confirmation,
				container, false);
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		tracker5.trackScreen(c, "Password_Successful");

		titleView = (TextViewFont) aa.findViewById(R.id.forgot_title);
		descriptionView = (TextViewFont) aa.findViewById(R.id.forgot_title_desc1);
		sendAgainButton = (ButtonFont) aa.findViewById(R.id.send_again);
		cancelButton = (ButtonFont) aa.findViewById(R.id.cancel_user_conf);
		loginButton = (ButtonFont)aa.findViewById(R.id.login_button);
		logoView = aa.findViewById(R.id.logo_welcome);
		emailView = (TextViewFont) aa.findViewById(R.id.email_pass_recovery);

        emailView.setText(emailAddress);
		
		//obtain layout animations 
        fadeInAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.fade_in_fast);
		moveAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.move);
		fadeOutAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.fade_out);
		moveUpAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.move_up);
		moveUpTextAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.move_up_text);
		moveUpLayoutAnimation = AnimationUtils.loadAnimation(m().getApplicationContext(), R.anim.move_up_layout);
		
		 //dont show on spanish
        if(Locale.getDefault().getLanguage().equals("es")) {
        	titleView.setVisibility(View.INVISIBLE);
        }
		
		// One Animation instance drives all three text views, so they move together.
		titleView.startAnimation(moveUpTextAnimation);
		descriptionView.startAnimation(moveUpTextAnimation);
		emailView.startAnimation(moveUpTextAnimation);

		// All three buttons log "MRA_Login_User" and differ only in the "Check_Inbox" value.
		loginButton.setOnClickListener(new LoginReturnClickListener(this));
		sendAgainButton.setOnClickListener(new SendAgainClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		 //Listen to end
        moveUpLayoutAnimation.setAnimationListener(new ConfirmAnimationListener(this));
      
	}
}
