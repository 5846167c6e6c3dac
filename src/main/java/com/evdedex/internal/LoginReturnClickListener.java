package com.evdedex.internal;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * Login button on the confirmation screen. It logs the Go_Back_To_Login_Screen choice, then
 * pops back to the login screen by the entry the recovery screen was added under.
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
        fragment.mFragmentManager.popBackStack(LoginFragment.fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
