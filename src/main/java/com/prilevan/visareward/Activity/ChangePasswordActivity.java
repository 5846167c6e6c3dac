/*
 * Hosts a change-password screen. onCreate builds a custom action bar whose TextViewFont title is
 * shared with updateTitle, and marks the window FLAG_SECURE. On a fresh start it also puts a
 * ChangePasswordFragment into R.id.pass_fragment and on the back stack. A back-stack listener and
 * onAttachFragment both call updateTitle, which sets the title text and font from the type of
 * fragment now in that container. The hardware back key and the toolbar home button share
 * navigateBack, but only the back-key path is gated by allowBackNavigation.
 */
package com.prilevan.visareward.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdedex.internal.BaseActivity;
import com.evdedex.internal.ProfileFragment;
import com.evdedex.internal.ChangePasswordFragment;
import com.evdedex.internal.SettingsFragment;
import com.evdedex.internal.KeyboardUtils;

public class ChangePasswordActivity extends BaseActivity {

	private ActionBar			actionBar;
	private View				actionBarView;

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// getSupportActionBar can return null, for example under a theme without an action bar;
		// titleView is only assigned inside this block.
		actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation));
							// Inflated with a null parent, so its layout params are given
							// separately below, as MATCH_PARENT both ways, to stretch the custom
							// view across the bar.
							actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
				final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
				titleView = (TextViewFont) actionBarView.findViewById(R.id.actionbar_textview);
				titleView.setText(getResources().getString(R.string.pref_header_ChangePass));
				actionBar.setCustomView(actionBarView, layoutParams);

			
			// Shows the custom view in place of the default title, so the only title text visible
			// is titleView's.
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);

			// DrawableCompat.wrap gives a drawable that can be tinted through DrawableCompat on
			// older API levels; it replaces the default up arrow.
			final Drawable iconBack = DrawableCompat
					.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
			actionBar.setHomeAsUpIndicator(iconBack);
			actionBar.show();
		}
		allowBackNavigation = true;

		// FLAG_SECURE keeps the screen out of screenshots and non-secure displays. Passing it as
		// both value and mask sets only that bit and leaves the other window flags unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_change_pass);

		// A non-null bundle means the activity is being recreated, and the fragment manager
		// restores the earlier fragment itself; adding again would stack a second copy.
		if (bundle == null) {
			ChangePasswordFragment passwordFragment = new ChangePasswordFragment();

			FragmentTransaction ftrans = getSupportFragmentManager().beginTransaction();
			ftrans.replace(R.id.pass_fragment, passwordFragment);
			// After this first transaction the support back-stack count is 1, which navigateBack
			// reads as the signal to close the activity.
			ftrans.addToBackStack(null);
			ftrans.commit();
		}
		// Runs after each push or pop. The title colour is reset to regular_blue, then updateTitle
		// picks the text and font.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public final void onBackStackChanged() {
				getSupportFragmentManager().findFragmentById(R.id.pass_fragment);
				titleView.setTextColor(titleView.getContext().getResources()
						.getColor(R.color.regular_blue));
				updateTitle();
			}
		});

	}

	/**
	 * Title view inside the custom action bar; assigned in onCreate and written by updateTitle.
	 */
	TextViewFont	titleView;

	@Override
	public final void onAttachFragment(final Fragment fragment) {
		super.onAttachFragment(fragment);
		// When state is restored, fragments can attach during super.onCreate, before titleView is
		// assigned, so the refresh waits until titleView exists.
		if (titleView != null) {
			updateTitle();
		}
	}

	/**
	 * Picks the title from the type of fragment held in R.id.pass_fragment. Any other type, or
	 * none, leaves the current text untouched.
	 */
	final void updateTitle() {
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pass_fragment);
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

	/**
	 * Checked only by onBackPressed; the toolbar home button reaches navigateBack without it.
	 */
	boolean	allowBackNavigation	= true;

	@Override
	public void onBackPressed() {
		if (allowBackNavigation) {
			navigateBack();
		}
	}

	/**
	 * Navigate back to previous page or close the activity.
	 */
	private void navigateBack() {
		// When the support back stack holds exactly one entry, the activity closes. Otherwise the platform fragment
		// manager pops an entry only if more than one is stacked, and falls back to default back
		// handling.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			this.finish();
		} else {
			// Example: a platform count of 3 pops one entry, while a count of 0 or 1 goes to the
			// default back handling.
			int count = getFragmentManager().getBackStackEntryCount();
			if (count > 1) {
				getFragmentManager().popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// android.R.id.home is the up arrow enabled with setDisplayHomeAsUpEnabled; returning true
		// marks the event as consumed.
		if (id == android.R.id.home) {
			navigateBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
