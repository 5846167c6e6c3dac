/*
 * Validates the three password fields when save is tapped. Only when they pass does it store them
 * in AppBase.sdkState and send the update. Checks run in a fixed order, and the first match sets
 * the inline error text and colors the fields. Valid input goes to
 * UpdateAccountHandler.updatePassword, and ChangePasswordResponseListener receives its result.
 */
package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import java.util.HashMap;

final class ChangePasswordSaveListener implements View.OnClickListener {

    final ChangeSecurePasswordFragment fragment;

    ChangePasswordSaveListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The analytics event goes through tracker7 on every tap, before validation, so attempts
        // that fail the local checks are recorded too.
        HashMap<String, String> changes1 = new HashMap<>();
        changes1.put("Changes_to_Your_Account_Password", "Save");
        fragment.tracker7.trackEvent("MRA_Start_MyRewards_My_Profile", changes1);

        // When all three fields are empty, one shared message is shown and every field turns red.
        // This check must stay first, because the later checks look only at partly filled forms.
        if (fragment.currentPassword.getText().toString().isEmpty() &&
                fragment.newPassword.getText().toString().isEmpty() &&
                fragment.confirmPassword.getText().toString().isEmpty()) {
            AppState.showText(fragment.errorMessage, fragment.getString(R.string.pass_is_empty));
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
        } else if (fragment.currentPassword.getText().toString().isEmpty() && !fragment.newPassword.getText().toString().isEmpty() &&
                !fragment.confirmPassword.getText().toString().isEmpty()) {
            // Only the current password is missing, so that field alone turns red and the other
            // two are set back to gray.
            AppState.showText(fragment.errorMessage, fragment.getString(R.string.pass_current_pass));
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
        } else if ((!fragment.currentPassword.getText().toString().isEmpty() && fragment.newPassword.getText().toString().isEmpty()) || (
                fragment.confirmPassword.getText().toString().isEmpty())) {
            // Reached when the current field is filled but the new one is empty, or whenever the
            // confirmation is empty and no earlier branch matched. It reuses the empty-password
            // message.
            AppState.showText(fragment.errorMessage, fragment.getString(R.string.pass_is_empty));
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
        } else if (!fragment.newPassword.getText().toString().equals(fragment.confirmPassword.getText().toString())) {
            // At this point every field has text. String.equals is case-sensitive, so "Abc1"
            // against "abc1" is reported as not matching.
            AppState.showText(fragment.errorMessage, fragment.getString(R.string.pass_not_match));
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
        } else {

            // A new StringTriple replaces any earlier form in the shared state: first holds the
            // current password, second the new one and third the confirmation. The update reads
            // them from AppBase.sdkState, so they must be set before updatePassword is called.
            AppBase.sdkState.passwordForm = new StringTriple();
            AppBase.sdkState.passwordForm.first = fragment.currentPassword.getText().toString();
            AppBase.sdkState.passwordForm.second = fragment.newPassword.getText().toString();
            AppBase.sdkState.passwordForm.third = fragment.confirmPassword.getText().toString();

            UpdateAccountHandler updateAccount = new UpdateAccountHandler(fragment.context);
            updateAccount.updatePassword(AppBase.sdkState, new ChangePasswordResponseListener(fragment));
        }
    }
}
