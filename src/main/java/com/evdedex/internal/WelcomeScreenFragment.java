/*
 * Welcome screen that plays a chained entry animation and, when start is pressed, loads the
 * account and routes to the next registration step. onCreate replaces AppBase.sdkState with a new
 * AccountData. onResume binds the views, loads the animations and chains them: the text move, then
 * the about button fade, then the start button fade. retryConnection loads the account through
 * GetAccountHandler; both success and error slide the logo up, and the end of that animation
 * chooses the next fragment from registrationState and the stored session token. If the load
 * throws, a connection alert offers to run retryConnection again.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import com.prilevan.visareward.Activity.WalkThroughCustomActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

/**
 * Welcome screen. After the intro animation it loads the account and navigates
 * according to the account's registration state.
 */
public class WelcomeScreenFragment extends BaseFragment {
    /**
     * Name given to the back stack entries this screen adds.
     */
    public static String TAG = "com.evdedex.internal.qp";

    public boolean initialized;
	public Context context;

	public ButtonFont aboutButton;
	public ButtonFont startButton;
	public TextViewFont hiVisaText;
	public TextViewFont helpText;
	private View logoView;

	/**
	 * Set from idAuthStatus only after a successful load; it stays null if no load has succeeded,
	 * which routes to RegisterEmailFragment.
	 */
	String registrationState;
	String sessionToken;
	
	Animation aboutFadeAnimation;
	Animation startFadeAnimation;
	Animation moveAnimation;
	Animation fadeOutAnimation;
	Animation moveUpAnimation;
	Animation moveUpLayoutAnimation;
	AnalyticsTracker analyticsTracker;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getContext();
		analyticsTracker = new AnalyticsTracker(context);
		initialized = false;
		AppBase.getInstance();

		// Every creation of this fragment starts from empty account data; later screens such as
		// PasswordFragment write into this shared object.
		AppBase.sdkState = new AccountData();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intro_screen, container, false);
	}

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * The email from preferences is copied into sdkState before loading, since the load receives
	 * the whole sdkState object. A progress indicator is requested.
	 */
	public final void retryConnection() {
		try {
			// Get account details and update sdk state.
			AppBase.sdkState.email = AppPrefs.getUserEmail(getContext());
			// Create getAccount task and execute it.
			GetAccountHandler getAccountHandler = new GetAccountHandler(getContext());
			getAccountHandler.showProgress = true;
			getAccountHandler.loadAccount(AppBase.sdkState, new ResponseCallback() {

                @Override
                public final void onSuccess(final Object result) {
                    // The loaded AccountData replaces the shared state, and its auth status drives
                    // the routing when the logo animation ends.
                    AppBase.sdkState = (AccountData) result;
                    registrationState = AppBase.sdkState.idAuthStatus;
                    animateLogoOut();
                }

                @Override
                public final void onError(final TaskResult error) {
                    // On error registrationState keeps its earlier value, which is null on a first
                    // attempt, so routing falls back to RegisterEmailFragment.
                    animateLogoOut();
                }
            });
		} catch (Exception e) {
			// Display error message.
				ConnectionAlertDialog.showAlert(getActivity(), getActivity().getString(R.string.text_alert_connection_1),
						new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Runs the whole load again, so each exception thrown while starting the
                        // load shows another alert.
                        retryConnection();
                    }
                });
		}
	}

	/**
	 * Opens RegisterEmailFragment in the main container, with an empty bundle, on the back stack.
	 */
	final void navigateToWelcome() {
		final RegisterEmailFragment registerFragment = new RegisterEmailFragment();
        registerFragment.setArguments(new Bundle());
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_main, registerFragment);
		transaction.addToBackStack(TAG);
		transaction.commit();
	}

	@Override
	public final void onResume() {
		// Views, animations and listeners are rebuilt on each resume, so the entry sequence
		// replays whenever the screen returns.
		super.onResume();

        // Analytics
        analyticsTracker.trackScreen(context, "Welcome");

		moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
		startFadeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.fade_in_fast);
		aboutFadeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.fade_in_fast);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
		moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up);
		moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.move_up_layout);
		
		aboutButton = (ButtonFont) mView.findViewById(R.id.about_visa);
		startButton = (ButtonFont) mView.findViewById(R.id.start_visa);
		hiVisaText = (TextViewFont) mView.findViewById(R.id.hiVisa);
		helpText = (TextViewFont) mView.findViewById(R.id.helpVisa);
		logoView = mView.findViewById(R.id.logo_welcome);

		// Alpha is set to 1 before each animation so the view is visible while it plays.
		hiVisaText.setAlpha(1);
		hiVisaText.startAnimation(moveAnimation);

		helpText.setAlpha(1);
		helpText.startAnimation(moveAnimation);

		aboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Link_Home", "About_My_Rewards");
				analyticsTracker.trackEvent("MRA_MyRewards_Home", params);
				startActivity(new Intent(getContext(), WalkThroughCustomActivity.class));

			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			    HashMap<String, String> params = new HashMap<String, String>();
                params.put("Link_Home", "Start_Using_My_Rewards_Now");
                analyticsTracker.trackEvent("MRA_MyRewards_Home", params);

				retryConnection();
			}
		});

		// Chains the sequence: when the text move ends the about button fades in, and when that
		// fade ends the start button fades in.
		moveAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				aboutButton.setAlpha(1);
				aboutButton.startAnimation(aboutFadeAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});

		aboutFadeAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				startButton.setAlpha(1);
				startButton.startAnimation(startFadeAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});

		// Routing: null, "1" or "3" open RegisterEmailFragment; "2" opens ValidateEmailFragment
		// with the stored email under "user_email" if a session token exists, otherwise
		// RegisterEmailFragment; any other value leaves the screen as it is.
		moveUpLayoutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				sessionToken = AppPrefs.getSessionToken(getContext());
				if (registrationState == null) {
					navigateToWelcome();
				} else {
					if (registrationState.equals("1")) {
						navigateToWelcome();

					} else if (registrationState.equals("2")) {
						if (sessionToken != null) {
							String email = AppPrefs.getUserEmail(getContext());
							final ValidateEmailFragment validateFragment = new ValidateEmailFragment();

							Bundle bundle = new Bundle();
							bundle.putString("user_email", email);
							validateFragment.setArguments(bundle);
							FragmentTransaction transaction = mFragmentManager.beginTransaction();
							transaction.replace(R.id.fragment_main, validateFragment);
							transaction.addToBackStack(TAG);
							transaction.commit();
						} else {
							navigateToWelcome();

						}
					} else if (registrationState.equals("3")) {

                        navigateToWelcome();
					}

				}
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
	 * Depends on onResume having loaded logoView and moveUpLayoutAnimation; it is reached only
	 * from the retryConnection callbacks.
	 */
	public final void animateLogoOut() {
		logoView.startAnimation(moveUpLayoutAnimation);
	}
}
