/*
 * Handles the reset button. It logs every tap, then either sends a password reset request for the
 * typed address or marks the field as invalid.
 */
package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import java.util.HashMap;

final class ResetClickListener implements View.OnClickListener {
    final PasswordRecoveryFragment fragment;

    ResetClickListener(PasswordRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Forgot_Password", "Reset_Password");
        fragment.tracker6.trackEvent("MRA_Login_User", params);

        if (fragment.emailValid) {
            ResetPasswordRequest request = new ResetPasswordRequest(fragment.getActivity(), fragment.emailInput.getText().toString());
            AccountData state = AppBase.sdkState;
            // The callback's animateLogo call is what later leads to the confirmation screen.
            ResultListener callback = new ResultListener(this);
            request.session = state;
            request.callback = callback;
            // The expected code is set on the shared manager right before this request is
            // executed.
            RequestManager.getInstance().expectedCode = "200";
            RequestManager.getInstance().execute(request.context, request, request.showProgress.booleanValue());
        } else {
            // Without a valid address the field turns red and the error text shows.
            // EmailTextWatcher clears both once the address becomes valid.
            fragment.emailInput.setBackground(fragment.c.getResources().getDrawable(R.drawable.round_corner_red));
            AppUtils2.showText(fragment.errorView, fragment.getString(R.string.error_user_mail));
        }

    }
}
