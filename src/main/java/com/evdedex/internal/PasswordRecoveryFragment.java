/*
 * Shows the forgot-password screen and drives the reset flow through the listener classes it wires
 * up. Typing updates emailValid through EmailTextWatcher, and the reset button's
 * ResetClickListener sends a reset request only when that flag is set. Both outcomes of the
 * request call animateLogo. ResetAnimationListener catches the end of that logo animation and
 * swaps in RecoveryConfirmationFragment with the typed address. The cancel button only pops this
 * screen.
 */
package com.evdedex.internal;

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

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

/**
 * Fragment that takes care of the password recovery
 *
 */
public final class PasswordRecoveryFragment extends
		BaseFragment {
    /**
     * Set in onCreate. The listener classes read it to load drawables.
     */
    public Context c;

    Animation fadeInAnimation, moveAnimation, fadeOutAnimation, moveUpAnimation, moveUpTextAnimation, moveUpLayoutAnimation;

    public EditText emailInput;

    public ButtonFont resetButton;
    public ButtonFont cancelButton;

    public TextViewFont titleView;
    public TextViewFont descriptionView;
    public TextViewFont errorView;
	private View logoView;

	/**
	 * Only EmailTextWatcher sets this flag, so it stays false until the text first changes.
	 * ResetClickListener checks it before sending anything.
	 */
	boolean emailValid;

	/**
	 * Created in onCreate, so it exists before onActivityCreated tracks the screen and before the
	 * click listeners log through it.
	 */
	AnalyticsTracker tracker6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        c = getContext();

		tracker6 = new AnalyticsTracker(c);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_recovery_password,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tracker6.trackScreen(c, "Login_Password_Recovery");

		titleView = (TextViewFont) mView.findViewById(R.id.forgot_title);
		descriptionView = (TextViewFont) mView.findViewById(R.id.forgot_description);
		emailInput = (EditText) mView.findViewById(R.id.email_user_forgot);
		resetButton = (ButtonFont)mView.findViewById(R.id.reset_button);
        cancelButton = (ButtonFont) mView.findViewById(R.id.cancel_user);
        emailInput.addTextChangedListener(new EmailTextWatcher());
		logoView = mView.findViewById(R.id.logo_welcome);
        errorView = (TextViewFont)mView.findViewById(R.id.error_message);

		
		//obtain layout animations 
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_fast);
		moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
		moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up);
		moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_text);
		moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_layout);
		


		// Title and description share one Animation instance, so they move together.
		titleView.startAnimation(moveUpTextAnimation);
		descriptionView.startAnimation(moveUpTextAnimation);

		resetButton.setOnClickListener(new ResetClickListener(this));
        cancelButton.setOnClickListener(new BackClickListener(this));

		emailInput.setOnTouchListener(new EmailTouchListener(this));
		
		 //Listen to end
        moveUpLayoutAnimation.setAnimationListener(new ResetAnimationListener(this));
      
	}

    /**
     * Starts the logo animation whose end listener, set in onActivityCreated, opens the
     * confirmation screen. It needs onActivityCreated to have run first, because logoView and the
     * animation are bound there.
     */
    public void animateLogo() {

        logoView.startAnimation(moveUpLayoutAnimation);
    }

    /*********************************EmailText View listener ********************************/

    public final class EmailTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Each change recomputes the flag. A valid address enables reset, restores the active
            // background and hides the error. An invalid one leaves the button, the background and
            // the error as they are.
            emailValid = AppUtils2.isValidEmail(s);

            if (emailValid) {
                resetButton.setEnabled(true);
                emailInput.setBackground(c.getResources().getDrawable(R.drawable.round_corner_gray_active));

                AppUtils2.hideText(errorView, null);
            }

        }
    }

}
