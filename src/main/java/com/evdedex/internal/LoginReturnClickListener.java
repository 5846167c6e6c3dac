package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

/**
 * Login button on the confirmation screen. It logs the Go_Back_To_Login_Screen choice, then
 * navigates using LoginFragment's class name.
 */
final class LoginReturnClickListener implements View.OnClickListener {
    final RecoveryConfirmationFragment fragment;

    LoginReturnClickListener(RecoveryConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Check_Inbox", "Go_Back_To_Login_Screen");
        fragment.tracker5.trackEvent("MRA_Login_User", params);
        //back login
        fragment.J.b(LoginFragment.class.getName());
    }
}
