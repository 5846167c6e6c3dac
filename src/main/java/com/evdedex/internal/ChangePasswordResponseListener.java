/*
 * Reacts to the result of the password-update request sent by ChangePasswordSaveListener. It
 * restyles the fragment's three password fields and shows an alert through ConnectionAlertDialog.
 * On success the fields turn gray, and the alert's button returns to MainActivity through
 * ReturnToMainListener. Error status "181" splits the message into a title and a body. Its button
 * closes the session with CloseSessionRequest, and ReauthenticateCallback then restarts to the
 * main screen. Every other status turns the fields red and shows the server message under the
 * forgot_noconfititle title.
 */
package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

/**
 * Every callback reads the views, strings and context of the fragment passed in at construction;
 * the class keeps no other state.
 */
final class ChangePasswordResponseListener implements ResponseCallback {

    final ChangeSecurePasswordFragment fragment;

    ChangePasswordResponseListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        // The inline error view is given an empty string before the dialog appears, so a message
        // left by a failed local check in ChangePasswordSaveListener does not stay under the now
        // gray fields.
        AppState.hideText(fragment.errorMessage, "");
        fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
        fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
        fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));

        // The dialog has no title, and its only button is wired to ReturnToMainListener, so the
        // screen is left only after the user taps OK.
        ConnectionAlertDialog.showAlertCancelable(
                fragment.getActivity(),
                null,
                fragment.getString(R.string.text_alert_change_pass),
                fragment.getString(R.string.text_button_ok_alert),
                false,
                new ReturnToMainListener(fragment));
    }

    @Override
    public final void onError(TaskResult error) {
        // Kept in a local variable because the "181" branch replaces it with the body part of the
        // message; every other branch shows it unchanged.
        String mess = error.message;

        // Statuses "183", "126" and "182" take the same steps as the final else branch. Each hides
        // the inline error, outlines all three fields in red and shows the message under the same
        // title. Statuses are compared with String.equals, so any status not spelled exactly as
        // one of these strings falls to the else branch.
        if (error.status.equals("183")) {
            AppState.hideText(fragment.errorMessage, "");
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            ConnectionAlertDialog.showAlertCancelable(
                    fragment.getActivity(),
                    fragment.getString(R.string.forgot_noconfititle),
                    mess,
                    fragment.getString(R.string.text_button_back_alert),
                    false,
                    new View.OnClickListener() {
                        // The back button adds no action of its own, and the red outlines stay, so
                        // the user corrects the form in place.
                        @Override
                        public void onClick(View view) {

                        }
                    });
        } else if (error.status.equals("126")) {
            AppState.hideText(fragment.errorMessage, "");
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            ConnectionAlertDialog.showAlertCancelable(
                    fragment.getActivity(),
                    fragment.getString(R.string.forgot_noconfititle),
                    mess,
                    fragment.getString(R.string.text_button_back_alert),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        } else if (error.status.equals("182")) {
            AppState.hideText(fragment.errorMessage, "");
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            ConnectionAlertDialog.showAlertCancelable(
                    fragment.getActivity(),
                    fragment.getString(R.string.forgot_noconfititle),
                    mess,
                    fragment.getString(R.string.text_button_back_alert),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        } else if (error.status.equals("181")) {
            // The message holds the title and the text, separated by a dot
            String[] resultItems = KeyboardUtils.splitOnce(mess, ".");
            // Index 0 becomes the dialog title and index 1 the body. Unlike the other branches,
            // this one leaves the field backgrounds and the inline error untouched, because its
            // button ends the session instead of returning to the form.
            String title = resultItems[0];
            mess = resultItems[1];

            // The fifth argument is true here and false in every other alert of this class. The
            // button label is read through the activity rather than the fragment.
            ConnectionAlertDialog.showAlertCancelable(
                    fragment.getActivity(),
                    title,
                    mess,
                    fragment.getActivity().getString(R.string.vop_ok),
                    true,
                    new View.OnClickListener() {
                        // The click writes fragment.loginName into the shared AppBase.sdkState
                        // before the request is built, because CloseSessionRequest.send receives
                        // that same state object.
                        @Override
                        public void onClick(View view) {
                            // The stored email becomes the session email before the session is closed. The
                            // callback then restarts to the main screen.
                            AppBase.sdkState.email = fragment.loginName;
                            (new CloseSessionRequest(fragment.getContext())).send(
                                    AppBase.sdkState,
                                    new ReauthenticateCallback(fragment));
                        }
                    });
        } else {
            // Fallback for every status not matched above, with the same red styling and back
            // button as the listed codes.
            AppState.hideText(fragment.errorMessage, "");
            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
            ConnectionAlertDialog.showAlertCancelable(
                    fragment.getActivity(),
                    fragment.getString(R.string.forgot_noconfititle),
                    mess,
                    fragment.getString(R.string.text_button_back_alert),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        }
    }
}
