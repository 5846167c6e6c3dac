/*
 * Collects a new password and its confirmation for the stored email, checks them when the next
 * button is pressed, and writes them into the shared AppBase.sdkState before moving on to
 * TermsFragment. onCreate captures the context and analytics tracker, and onCreateView reads the
 * email and inflates the layout. onActivityCreated then binds the views, loads the animations and
 * wires every listener, so it relies on mView already being set. Failed checks paint both fields
 * red and show a message, and the text watchers clear that state when a field is edited.
 * Navigation waits for the logo slide-up animation to finish.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.prilevan.visareward.Activity.MainActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

/**
 * Allows user to set initial password for the account.
 * If properly filled, goes to the terms fragment.
 */
public class PasswordFragment extends BaseFragment {

	/**
	 * Name given to the back stack entry when this screen is replaced by TermsFragment.
	 */
	public static String TAG = "com.evdedex.internal.qq";

	private String resultDisplayKey = "resultDisplayStr";
	private Boolean defaultFlag = false;
	View logoView;
	/**
	 * Visibility flags for the two fields, false while the text is masked; only the touch
	 * listeners change them, and the focus listeners read them.
	 */
	boolean passwordVisible = false;
	boolean confirmPasswordVisible = false;

	AnalyticsTracker analyticsTracker;

	public TextViewFont helpText;
	public TextViewFont helpText2;
	public TextViewFont titleText;
	public ButtonFont nextButton;
	public ButtonFont cancelButton;
	public EditTextFont passwordField;
	public EditTextFont confirmPasswordField;
	public TextViewFont errorMessage;
	public TextViewFont emailText;
	/**
	 * Read in onCreateView so it is already set when onActivityCreated shows it in emailText.
	 */
	public String userEmail;

	public Context context;

	Animation moveAnimation;
	Animation moveUpAnimation;
	Animation moveUpTextAnimation;
	Animation fadeOutAnimation;
	Animation fadeInFastAnimation;
	Animation slideUpLayoutAnimation;
	Animation zoomInFadeInAnimation;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for showError and the watchers, which use it to load drawables after creation.
		context = getContext();
		analyticsTracker = new AnalyticsTracker(context);
		if (mArguments != null) {
			mArguments.containsKey(resultDisplayKey);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The email is read before inflation because onActivityCreated only displays this field
		// and does not read preferences again.
		userEmail = AppPrefs.getUserEmail(context);
		return inflater.inflate(R.layout.fragment_password, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Analytics
		analyticsTracker.trackScreen(context, "First_Time_Password");

		zoomInFadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.zoom_in_fade_in);
		passwordField = (EditTextFont) mView.findViewById(R.id.password_pass);
		nextButton = (ButtonFont) mView.findViewById(R.id.next_step_pass);
		cancelButton = (ButtonFont) mView.findViewById(R.id.cancel_user);
		confirmPasswordField = (EditTextFont) mView.findViewById(R.id.comfirm_pass);
		titleText = (TextViewFont) mView.findViewById(R.id.hiVisa);
		helpText = (TextViewFont) mView.findViewById(R.id.helpVisa);
		helpText2 = (TextViewFont) mView.findViewById(R.id.helpVisa2);
		logoView = mView.findViewById(R.id.logo_welcome);
		errorMessage = (TextViewFont)  mView.findViewById(R.id.error_message);
		emailText = (TextViewFont) mView.findViewById(R.id.email_pass_fragment);
		emailText.setText(userEmail);
		
		// Watchers go on before any error can be shown, so the first edit after an error resets
		// the styling.
		passwordField.addTextChangedListener(new PasswordWatcher());
		confirmPasswordField.addTextChangedListener(new ConfirmPasswordWatcher());

		moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
		fadeInFastAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.fade_in_fast);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
		moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up);
		moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.move_up_text);
		slideUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.move_up_layout);

		helpText.startAnimation(moveUpTextAnimation);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Track analytics
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Register_Password", "Next");
				analyticsTracker.trackEvent("MRA_Register_First_Time", params);

				String newPassword = String.valueOf(passwordField.getText());
				String confirmPassword = String.valueOf(confirmPasswordField.getText());
				// Emptiness is judged by KeyboardUtils on the raw text, and only afterwards are
				// both values trimmed for comparison, so for example "abc " and "abc" count as a
				// match.
				if (!KeyboardUtils.isNotEmpty(newPassword)
						|| !KeyboardUtils.isNotEmpty(confirmPassword)) {
					showError(getString(R.string.error_password_empty));
				} else {
					newPassword = newPassword.trim();
					confirmPassword = confirmPassword.trim();

					if (!newPassword.equals(confirmPassword)) {
						showError(getString(R.string.error_password_match));
					} else {
						// A new StringTriple replaces any earlier form on the shared state; only
						// second and third are assigned here, both holding the trimmed password.
						AppBase.sdkState.passwordForm = new StringTriple();
						AppBase.sdkState.passwordForm.second = newPassword;
						AppBase.sdkState.passwordForm.third = confirmPassword;
						// Navigation is not done here; the listener on slideUpLayoutAnimation
						// replaces the fragment when this animation ends.
						logoView.startAnimation(slideUpLayoutAnimation);
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Track analytics
				HashMap<String, String> params = new HashMap<String, String>();
				// Records the Back event, then casts the host to MainActivity and asks it to go
				// back, so this fragment assumes that host.
				params.put("Register_Password", "Back");
				analyticsTracker.trackEvent("MRA_Register_First_Time", params);

				((MainActivity) getActivity()).goBack(view);
			}
		});

		passwordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus is handled, and the active border and eye icon are applied
				// only while the text is masked, so an icon set by the visibility toggle is not
				// overwritten.
				if (hasFocus) {
					if (!passwordVisible) {
						passwordField.setBackground(getResources().getDrawable(
								R.drawable.round_corner_gray_active));
						passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.eye_icon_active), null);
					}
				}
			}
		});

		confirmPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					if (!confirmPasswordVisible) {
						confirmPasswordField.setBackground(context.getResources().getDrawable(
								R.drawable.round_corner_gray_active));
						confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(R.drawable.eye_icon_active), null);
					}
				}
			}
		});

		passwordField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// KeyboardUtils receives the current flag and the event and returns the new state;
				// returning false lets the field still handle the touch for focus and cursor
				// placement.
				passwordVisible = KeyboardUtils.togglePasswordVisibility(
						passwordField, passwordVisible, event);
				return false;
			}
		});

		confirmPasswordField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				confirmPasswordVisible = KeyboardUtils.togglePasswordVisibility(
						confirmPasswordField, confirmPasswordVisible, event);
				return false;
			}
		});

		// Replaces the main container with TermsFragment once the logo slide-up ends, adding the
		// step to the back stack under TAG so Back returns here.
		slideUpLayoutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				final TermsFragment mf = new TermsFragment();
				mf.setArguments(new Bundle());
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.fragment_main, mf);
				transaction.addToBackStack(TAG);
				transaction.commit();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	/**
	 * Both fields turn red whichever check failed; the watchers later restore each field's border
	 * separately.
	 */
	private void showError(String message) {
		passwordField.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
		confirmPasswordField.setBackground(context.getResources().getDrawable(
				R.drawable.round_corner_red));
		AppUtils2.showText(errorMessage, message);
	}

	/**
	 * Only delegates; the visibility flags and field references are not saved into the bundle.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * On a text change in the password field it restores the active border and hides the error
	 * message through AppUtils2.
	 */
	public final class PasswordWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
		    if (!passwordField.equals("")) {
				passwordField.setBackground(context.getResources().getDrawable(
						R.drawable.round_corner_gray_active));
				AppUtils2.hideText(errorMessage, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	}

	/**
	 * Same as PasswordWatcher but for the confirmation field, so editing one field leaves the
	 * other field's red border in place.
	 */
	public final class ConfirmPasswordWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			if (!confirmPasswordField.equals("")) {
				confirmPasswordField.setBackground(context.getResources().getDrawable(
						R.drawable.round_corner_gray_active));
				AppUtils2.hideText(errorMessage, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	}

}
