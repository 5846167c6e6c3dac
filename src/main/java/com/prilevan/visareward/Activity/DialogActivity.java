/*
 * Shows an activity whose only visible content is an alert. When the alertForceUpdate extra is
 * true, it shows an update prompt whose button uses a StoreRedirectListener; otherwise it shows a
 * connection-error alert. The most recently created instance is kept in a static field, so other
 * code can read it with getCurrent or close it with finishCurrent. The back key is ignored.
 */
package com.prilevan.visareward.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.evdedex.internal.ConnectionAlertDialog;
import com.evdedex.internal.StoreRedirectListener;

public class DialogActivity extends Activity {

	static Activity	currentActivity;
	static boolean	forceUpdate	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.dialogactivity);
		// A 0×0 window layout leaves only the dialog shown on top visible.
		getWindow().setLayout(0, 0);

		forceUpdate = getIntent().getBooleanExtra("alertForceUpdate", false);

		if (forceUpdate) {
			ConnectionAlertDialog.showAlertCancelable(
					currentActivity,
					null,
					AppBase.getInstance().getResources()
							.getString(R.string.update_app),
					AppBase.getInstance().getResources()
							.getString(R.string.update_app_button), false, new StoreRedirectListener(currentActivity));

			return;
		}

		else {

			ConnectionAlertDialog.showAlertNotCancelable(currentActivity, null,
					currentActivity.getString(R.string.alert_connection_description), null);
		}
	}

	public static void finishCurrent() {
		if (currentActivity != null) {
			currentActivity.finish();
			// Cleared so that a second call does nothing and getCurrent returns null until the
			// next onCreate.
			currentActivity = null;
		}
	}

	public static Activity getCurrent() {
		return currentActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
