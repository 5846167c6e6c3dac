/*
 * Hosts a secure change-password screen. onCreate builds a custom action bar around a shared
 * TextViewFont title, sets FLAG_SECURE and adds a ChangeSecurePasswordFragment to
 * R.id.pass_secure_fragment. A back-stack listener and onAttachFragment keep the title in step
 * through updateTitle. onKeyDown turns away the back key, while other keys behave as usual.
 */
package com.prilevan.visareward.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdedex.internal.BaseActivity;
import com.evdedex.internal.ProfileFragment;
import com.evdedex.internal.ChangePasswordFragment;
import com.evdedex.internal.ChangeSecurePasswordFragment;
import com.evdedex.internal.SettingsFragment;
import com.evdedex.internal.KeyboardUtils;

/**
 * Same header and back-stack title handling as ChangePasswordActivity, but hosts ChangeSecurePasswordFragment, shows no back
 * icon and gives no way back via the back key.
 */
public class ChangePasswordSecureActivity extends BaseActivity {
	private ActionBar			actionBar;
	private View				actionBarView;

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			// Up display is enabled both here and below, but this class neither sets an up
			// indicator nor overrides onOptionsItemSelected to handle the home item itself.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation));
		
				// Inflated without a parent; the MATCH_PARENT params that follow make the custom
				// view fill the bar.
				actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
				final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
				titleView = (TextViewFont) actionBarView.findViewById(R.id.actionbar_textview);
				titleView.setText(getResources().getString(R.string.pref_header_ChangePass));
				actionBar.setCustomView(actionBarView, layoutParams);

			
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.show();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_change_secure_pass);

		// There is no savedInstanceState check, so this runs on every onCreate, including
		// recreation: a fresh fragment replaces any restored one and adds another back-stack
		// entry.
		ChangeSecurePasswordFragment passwordFragment = new ChangeSecurePasswordFragment();

		FragmentTransaction ftrans = getSupportFragmentManager().beginTransaction();
		ftrans.replace(R.id.pass_secure_fragment, passwordFragment);
		ftrans.addToBackStack(null);
		ftrans.commit();
		// After each back-stack change the title colour is reset to regular_blue, then updateTitle
		// sets the text and font for the fragment now in R.id.pass_secure_fragment.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public final void onBackStackChanged() {
				getSupportFragmentManager().findFragmentById(R.id.pass_secure_fragment);
				titleView.setTextColor(titleView.getContext().getResources()
						.getColor(R.color.regular_blue));
				updateTitle();
			}
		});

	}

	/**
	 * Set only inside the action-bar block of onCreate; updateTitle writes to it.
	 */
	TextViewFont	titleView;

	@Override
	public final void onAttachFragment(final Fragment fragment) {
		super.onAttachFragment(fragment);
		updateTitle();
	}

	/**
	 * Title follows the type of fragment in R.id.pass_secure_fragment. Unmatched types, or none, keep
	 * the current text.
	 */
	final void updateTitle() {
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pass_secure_fragment);
		if (fragment instanceof SettingsFragment) {
			titleView.setText(getString(R.string.pref_header_general));
			KeyboardUtils.setFontFromAsset(titleView,
					"fonts/OpenSans-Semibold.ttf");
		} else if (fragment instanceof ProfileFragment) {
			titleView.setText(getString(R.string.pref_header_profile));
			KeyboardUtils.setFontFromAsset(titleView,
					"fonts/OpenSans-Semibold.ttf");
		} else if (fragment instanceof ChangePasswordFragment) {
			titleView.setText(getString(R.string.pref_header_ChangePass));
			KeyboardUtils.setFontFromAsset(titleView,
					"fonts/OpenSans-Semibold.ttf");
		}
	}

	@Override
	public boolean onKeyDown(final int i, final KeyEvent event) {
		// For back, this returns false without reaching super.onKeyDown, which is where Activity
		// starts its own back-key handling. Every other key code is passed to the superclass
		// unchanged.
		if (i == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(i, event);
	}

}
