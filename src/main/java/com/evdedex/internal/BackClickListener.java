/*
 * Logs the Forgot_Password back choice under the MRA_Login_User event. It then pops one back-stack
 * entry, which leaves the recovery screen.
 */
package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

final class BackClickListener implements View.OnClickListener {
    final PasswordRecoveryFragment fragment;

    BackClickListener(PasswordRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Forgot_Password", "Back");
        fragment.tracker6.trackEvent("MRA_Login_User", params);
        fragment.mFragmentManager.popBackStack();
    }
}
