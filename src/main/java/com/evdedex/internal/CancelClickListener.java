/*
 * Logs the Check_Inbox back choice. It then pops one back-stack entry, which leaves the
 * confirmation screen for the recovery screen it replaced.
 */
package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

final class CancelClickListener implements View.OnClickListener {
    final RecoveryConfirmationFragment fragment;

    CancelClickListener(RecoveryConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Check_Inbox", "Back");
        fragment.tracker5.trackEvent("MRA_Login_User", params);
        fragment.mFragmentManager.popBackStack();
    }
}
