package com.prilevan.visareward.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.g;
import com.evdedex.internal.gq;
import com.evdedex.internal.ji;
import com.evdedex.internal.jn;
import com.evdedex.internal.jt;
import com.evdedex.internal.qi;
import com.evdedex.internal.qx;
import com.evdedex.internal.qy;
import com.evdedex.internal.qz;
import com.evdedex.internal.rz;

public class ChangePasswordActivity extends qi {

	private g					actionBar;
	private View				actionBarView;

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		actionBar = c().a();
		if (actionBar != null) {
			actionBar.a(true);
			actionBar.a(getResources().getDrawable(R.drawable.bg_navigation));
							actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
				final g.a layoutParams = new g.a((byte) 0);
				titleView = (TextViewFont) actionBarView.findViewById(R.id.actionbar_textview);
				titleView.setText(getResources().getString(R.string.pref_header_ChangePass));
				actionBar.a(actionBarView, layoutParams);

			
			actionBar.b();
			actionBar.b(false);
			actionBar.a(true);

			final Drawable iconBack = gq
					.e(getResources().getDrawable(R.drawable.nav_back_icon));
			actionBar.b(iconBack);
			actionBar.a();
		}
		// Gates onBackPressed only. When false, the back key does nothing, while the Up arrow
		// still navigates through onOptionsItemSelected.
		allowBackNavigation = true;

		// FLAG_SECURE keeps this window's content out of screenshots and non-secure displays for
		// as long as the activity lives. It is set before setContentView so no frame is ever drawn
		// without it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_change_pass);

		qy passwordFragment = new qy();

		jt ftrans = e().a();
		ftrans.b(R.id.pass_fragment, passwordFragment);
		ftrans.a((String) null);
		ftrans.c();
		// Runs on every back-stack change so the title colour and text follow the fragment now
		// shown.
		e().a(new jn.b() {

			@Override
			public final void a() {
				e().a(R.id.settings_fragment);
				titleView.setTextColor(titleView.getContext().getResources()
						.getColor(R.color.regular_blue));
				updateTitle();
			}
		});

	}

	TextViewFont	titleView;

	@Override
	public final void a(final ji fragment) {
		super.a(fragment);
		updateTitle();
	}

	/**
	 * Picks the title from the type of fragment held in R.id.settings_fragment. Any other type, or
	 * none, leaves the current text untouched.
	 */
	final void updateTitle() {
		final ji fragment = e().a(R.id.settings_fragment);
		if (fragment instanceof qz) {
			titleView.setText(getString(R.string.pref_header_general));
			rz.a(titleView,
					"fonts/OpenSans-Semibold.ttf");
		} else if (fragment instanceof qx) {
			titleView.setText(getString(R.string.pref_header_profile));
			rz.a(titleView,
					"fonts/OpenSans-Semibold.ttf");
		} else if (fragment instanceof qy) {
			titleView.setText(getString(R.string.pref_header_ChangePass));
			rz.a(titleView,
					"fonts/OpenSans-Semibold.ttf");
		}
	}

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
		// When e().e() reports exactly one, the activity closes. Otherwise the platform fragment
		// manager pops an entry only if more than one is stacked, and falls back to default back
		// handling.
		if (e().e() == 1) {
			this.finish();
		} else {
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
		// The Up arrow takes the same path as the back key.
		if (id == android.R.id.home) {
			navigateBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
