/*
 * Validates a three-field password change form and, when it passes, sends the change through
 * UpdateAccountHandler and reacts to the reply. onViewCreated binds the views and attaches every
 * listener. The save listener runs a chain of checks, and each check sets an inline message and
 * red or gray field backgrounds. Only the last branch copies the three texts into the shared
 * AppBase.sdkState.passwordForm and calls updatePassword. The reply callback either shows a
 * confirmation alert that closes the activity or picks an alert by error status, and status 181
 * closes the session and restarts at the main screen. Each field has a visibility flag that its
 * touches update and its focus listener reads.
 */
package com.evdedex.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.ButtonFontSettings;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

/**
 * Lets the user change the account password.
 */
public final class ChangePasswordFragment extends BaseFragment {

    /** Screen Track. */
    AnalyticsTracker tracker;

    /**
     * These three password inputs are read by the save listener and restyled by every validation
     * branch and server reply.
     */
    EditTextFont currentPassword;
    EditTextFont newPassword;
    EditTextFont confirmPassword;
    /**
     * Holds the stored user email, read in onViewCreated; on status 181 it is copied into
     * AppBase.sdkState.email before the session is closed.
     */
    public String newEmail;
    /**
     * Validation branches write their message here, while every reply branch except 181 hides it
     * with an empty text before showing an alert.
     */
    TextViewFont errorMessageView;
    /** Application context. */
    public Context context;
    /**
     * Tracks whether each field currently shows its text. Each flag starts false and is replaced
     * on every touch by the value togglePasswordVisibility returns. The focus listeners skip
     * restyling while it is true.
     */
    boolean currentPasswordVisible = false;
    boolean newPasswordVisible = false;
    boolean confirmPasswordVisible = false;

    private ButtonFontSettings saveButton;
    private ButtonFont cancelButton;
    public Dialog dialog = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the save callbacks and onResume read this field rather than calling
        // getContext again.
        this.context = getContext();
        this.tracker = new AnalyticsTracker(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(final Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        //Preferences
        String userName = AppPrefs.getNameUser(getContext());
        // Captured now so the 181 handler can put it back into the shared state later.
        newEmail = AppPrefs.getUserEmail(getContext());

        currentPassword = (EditTextFont) rootView.findViewById(R.id.change_current);
        newPassword = (EditTextFont) rootView.findViewById(R.id.change_new);
        confirmPassword = (EditTextFont) rootView.findViewById(R.id.change_confirm);

        cancelButton = (ButtonFont) rootView.findViewById(R.id.cancel_pass);
        saveButton = (ButtonFontSettings) rootView.findViewById(R.id.save_pass);

        errorMessageView = (TextViewFont) rootView.findViewById(R.id.error_message_current);

        // Cancel logs the choice and then finishes the host activity, dropping anything typed.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Changes_to_Your_Account_Password", "Cancel");
                tracker.trackEvent("MRA_Start_MyRewards_My_Profile", flurryParams);
                getActivity().finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The event is logged on every tap before validation, so attempts that fail the
                // checks are counted too.
                HashMap<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("Changes_to_Your_Account_Password", "Save");
                tracker.trackEvent("MRA_Start_MyRewards_My_Profile", flurryParams);

                // The checks run in order and the first match wins; only the final else sends
                // anything. When all three fields are empty, the general empty message shows and
                // every field turns red.
                if (currentPassword.getText().toString().isEmpty() && newPassword.getText().toString().isEmpty() && confirmPassword.getText().toString().isEmpty()) {

                    AppState.showText(errorMessageView, getString(R.string.pass_is_empty));

                    currentPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    newPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    confirmPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));

                } else if (currentPassword.getText().toString().isEmpty() && !newPassword.getText().toString().isEmpty() && !confirmPassword.getText().toString().isEmpty()) {
                    // show current pass
                    AppState.showText(errorMessageView, getString(R.string.pass_current_pass));

                    // Only the current password is missing, so it alone turns red while the two
                    // filled fields return to the normal active look.
                    currentPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    newPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                    confirmPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                } else if ((!currentPassword.getText().toString().isEmpty() && newPassword.getText().toString().isEmpty()) || confirmPassword.getText().toString().isEmpty()) {

                    // This branch runs whenever confirm is empty, whatever the others hold, or
                    // when current is filled and new is empty, because the || joins the whole left
                    // group. For example, current empty, new "a" and confirm empty skip the first
                    // two checks, land here and mark new and confirm red.
                    AppState.showText(errorMessageView, getString(R.string.pass_is_empty));
                    currentPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                    newPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    confirmPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {

                    // This runs when new differs from confirm after the earlier checks. For
                    // example, current and new empty with confirm "x" fails every earlier test and
                    // lands here with the mismatch message.
                    AppState.showText(errorMessageView, getString(R.string.pass_not_match));
                    currentPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                    newPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                    confirmPassword.setBackground(context.getResources().getDrawable(R.drawable.round_corner_red));
                } else {
                    // The else is reached only when all three fields are non-empty and new equals
                    // confirm. The outer instance is captured once so the nested callbacks can
                    // reach its views and context.
                    final ChangePasswordFragment fragment = ChangePasswordFragment.this;
                    // A fresh triple holding current, new and confirm, in that order, is stored on
                    // the shared AppBase.sdkState, the same object handed to updatePassword.
                    AppBase.sdkState.passwordForm = new StringTriple();
                    AppBase.sdkState.passwordForm.first = fragment.currentPassword.getText().toString();
                    AppBase.sdkState.passwordForm.second = fragment.newPassword.getText().toString();
                    AppBase.sdkState.passwordForm.third = fragment.confirmPassword.getText().toString();

                    UpdateAccountHandler mHandler = new UpdateAccountHandler(fragment.context);
                    mHandler.updatePassword(AppBase.sdkState, new ResponseCallback() {

                        @Override
                        public void onSuccess(final Object response) {
                            // On success the red marks and the inline message are cleared, then an
                            // alert appears whose OK button finishes the activity.
                            fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                            fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));
                            fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_gray_active));


                            AppState.hideText(fragment.errorMessageView, "");
                            ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), null, fragment.getString(R.string.text_alert_change_pass), fragment.getString(R.string.text_button_ok_alert), false, new View.OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    fragment.getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onError(final TaskResult error) {
                            // Every branch except 181 uses this server text unchanged as the alert
                            // body.
                            String message = error.message;

                            // Statuses 183, 126, 182 and any unmatched status are handled alike:
                            // the inline text is hidden, all three fields turn red, and the
                            // alert's back button has an empty handler, so the user stays on the
                            // form to retry.
                            if (error.status.equals("183")) {
                                AppState.hideText(fragment.errorMessageView, "");
                                fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), fragment.getString(R.string.forgot_noconfititle), message, fragment.getString(R.string.text_button_back_alert), false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                    }
                                });

                            } else if (error.status.equals("126")) {
                                AppState.hideText(fragment.errorMessageView, "");
                                fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), fragment.getString(R.string.forgot_noconfititle), message, fragment.getString(R.string.text_button_back_alert), false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                    }
                                });

                            } else if (error.status.equals("182")) {
                                AppState.hideText(fragment.errorMessageView, "");
                                fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), fragment.getString(R.string.forgot_noconfititle), message, fragment.getString(R.string.text_button_back_alert), false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                    }
                                });

                            } else if (error.status.equals("181")) {
                                // The message carries the alert title and body separated by a dot
                                String separator = ".";
                                // Element 0 becomes the alert title and element 1 its body, so the
                                // result needs at least two entries.
                                String[] mTittleAlert = KeyboardUtils.splitOnce(message, separator);

                                // Unlike the other statuses, this alert passes true for its
                                // boolean argument, and its OK button ends the session.
                                ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), mTittleAlert[0], mTittleAlert[1], fragment.getActivity().getString(R.string.vop_ok), true, new View.OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        // The email captured at view creation is restored on the
                                        // shared state before the close request, which receives
                                        // that same state object.
                                        AppBase.sdkState.email = fragment.newEmail;

                                        CloseSessionRequest mAuthenticationHandler = new CloseSessionRequest(fragment.getContext());
                                        // Success and error both restart at the main screen, so
                                        // the user leaves the form whether or not the server
                                        // closed the session.
                                        mAuthenticationHandler.send(AppBase.sdkState, new ResponseCallback() {

                                            @Override
                                            public void onSuccess(final Object response) {
                                                KeyboardUtils.restartToMain(fragment.getActivity());
                                            }

                                            @Override
                                            public void onError(final TaskResult error) {
                                                KeyboardUtils.restartToMain(fragment.getActivity());
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Any other status gets the same red fields, hidden inline text
                                // and back-only alert as the numbered cases.
                                fragment.currentPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.newPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                fragment.confirmPassword.setBackground(fragment.context.getResources().getDrawable(R.drawable.round_corner_red));
                                AppState.hideText(fragment.errorMessageView, "");
                                ConnectionAlertDialog.showAlertCancelable(fragment.getActivity(), fragment.getString(R.string.forgot_noconfititle), message, fragment.getString(R.string.text_button_back_alert), false, new View.OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                    }
                                });
                            }
                        }
                    });

                }
            }

        });

        // The focus listeners act only when a field gains focus while its text is hidden. They
        // reset the background to the normal active one, which clears a red error mark, and put
        // the active eye icon in the right slot. Losing focus changes nothing.
        currentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                if (hasFocus && !currentPasswordVisible) {
                    currentPassword.setBackground(getResources().getDrawable(R.drawable.round_corner_gray_active));
                    currentPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.eye_icon_active), null);
                }
            }
        });

        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                if (hasFocus && !newPasswordVisible) {
                    newPassword.setBackground(getResources().getDrawable(R.drawable.round_corner_gray_active));
                    newPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.eye_icon_active), null);
                }
            }
        });

        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                if (hasFocus && !confirmPasswordVisible) {
                    confirmPassword.setBackground(getResources().getDrawable(R.drawable.round_corner_gray_active));
                    confirmPassword.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, getResources().getDrawable(R.drawable.eye_icon_active), null);
                }
            }
        });

        // Every touch event, not just taps, goes to togglePasswordVisibility with the current
        // flag, and the return value becomes the new flag. Returning false leaves the event
        // unconsumed, so the field still gets its usual focus and cursor handling.
        currentPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                currentPasswordVisible = KeyboardUtils.togglePasswordVisibility(currentPassword, currentPasswordVisible, event);
                return false;
            }
        });

        newPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                newPasswordVisible = KeyboardUtils.togglePasswordVisibility(newPassword, newPasswordVisible, event);
                return false;
            }
        });

        confirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                confirmPasswordVisible = KeyboardUtils.togglePasswordVisibility(confirmPassword, confirmPasswordVisible, event);
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the screen on every resume with a new tracker built from the cached context.
        new AnalyticsTracker(context).trackScreen(context, "Change_Password");
    }
}
