/*
 * Logs the send-new-link choice, then pops one back-stack entry, returning to the recovery screen
 * where the address can be submitted again. It sends no request itself.
 */
package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

final class SendAgainClickListener implements View.OnClickListener {
    final RecoveryConfirmationFragment fragment;

    SendAgainClickListener(RecoveryConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Check_Inbox", "Send_A_New_Link");
        fragment.tracker5.trackEvent("MRA_Login_User", params);
        fragment.mFragmentManager.popBackStack();
    }
}
