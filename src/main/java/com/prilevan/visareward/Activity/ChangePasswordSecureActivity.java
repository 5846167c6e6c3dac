package com.prilevan.visareward.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.g;
import com.evdedex.internal.ji;
import com.evdedex.internal.jn;
import com.evdedex.internal.jt;
import com.evdedex.internal.qi;
import com.evdedex.internal.qx;
import com.evdedex.internal.qy;
import com.evdedex.internal.qz;
import com.evdedex.internal.ra;
import com.evdedex.internal.rz;

/**
 * Same header and back-stack title handling as ChangePasswordActivity, but hosts ra, shows no back
 * icon and gives no way back via the back key.
 */
public class ChangePasswordSecureActivity extends qi {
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
			actionBar.a();
		}
		// FLAG_SECURE is applied before any content is set, keeping the password screen out of
		// screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_change_secure_pass);

		ra passwordFragment = new ra();

		jt ftrans = e().a();
		ftrans.b(R.id.pass_secure_fragment, passwordFragment);
		ftrans.a((String) null);
		ftrans.c();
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
	 * Title follows the type of fragment in R.id.settings_fragment. Unmatched types, or none, keep
	 * the current text.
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

	@Override
	public boolean onKeyDown(final int i, final KeyEvent event) {
		// Not passing the back key to super means the default back handling never starts, so this
		// screen cannot be left with the back key.
		if (i == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(i, event);
	}

}
