/*
 * Password-change screen: onCreate keeps the context and an analytics tracker, onCreateView
 * inflates the layout, and onViewCreated finds the three password fields, the save button and the
 * error text, then hands this fragment to one listener per field and button. A cancelable alert is
 * shown each time the view is set up, and every resume calls trackScreen with a new tracker.
 */
package com.evdedex.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFontSettings;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

/**
 * Screen for changing the account password. Its listeners are separate classes that read and write
 * these package-visible fields directly.
 */
public final class ChangeSecurePasswordFragment extends BaseFragment {

    /**
     * Starts null; nothing in this class assigns it.
     */
    public Dialog dialog = null;
    /**
     * Null until onCreate runs.
     */
    public Context context;
    /**
     * The field views stay null until onViewCreated, so listeners must not run before it.
     */
    EditTextFont currentPassword;
    EditTextFont newPassword;
    EditTextFont confirmPassword;
    public String loginName;
    /**
     * These flags are set by the touch listeners and read by the focus listeners.
     */
    boolean currentPassVisible = false;
    boolean newPassVisible = false;
    boolean confirmPassVisible = false;
    private ButtonFontSettings saveButton;
    /**
     * Kept for the listeners; onResume uses its own tracker instead.
     */
    AnalyticsTracker tracker7;
    TextViewFont errorMessage;

    /**
     * tracker7 is created here so it exists before the save listener uses it.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        tracker7 = new AnalyticsTracker(context);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change_secure_password, container, false);
    }

    @Override
    public final void onViewCreated(final Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        AppPrefs.getNameUser(getContext());
        // The stored user email serves as the login name.
        loginName = AppPrefs.getUserEmail(getContext());
        currentPassword = (EditTextFont) rootView.findViewById(R.id.change_current);
        newPassword = (EditTextFont) rootView.findViewById(R.id.change_new);
        confirmPassword = (EditTextFont) rootView.findViewById(R.id.change_confirm);
        saveButton = (ButtonFontSettings) rootView.findViewById(R.id.save_pass);
        errorMessage = (TextViewFont) rootView.findViewById(R.id.error_message_current);
        // Every listener receives this fragment and keeps a reference to it.
        saveButton.setOnClickListener(new ChangePasswordSaveListener(this));
        currentPassword.setOnFocusChangeListener(new CurrentPassFocusListener(this));
        newPassword.setOnFocusChangeListener(new NewPassFocusListener(this));
        confirmPassword.setOnFocusChangeListener(new ConfirmPassFocusListener(this));
        currentPassword.setOnTouchListener(new CurrentPassTouchListener(this));
        newPassword.setOnTouchListener(new NewPassTouchListener(this));
        confirmPassword.setOnTouchListener(new ConfirmPassTouchListener(this));
        // A fresh alert is shown on every view creation, not once per fragment; its button
        // listener also gets this fragment.
        ConnectionAlertDialog.showAlertCancelable(
                getActivity(),
                null,
                getString(R.string.change_secure_password),
                getString(R.string.text_button_ok_change_alert),
                true,
                new DismissClickListener(this));

    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new AnalyticsTracker is made on each resume, so the screen is reported on every return to it,
        // not just once.
        AnalyticsTracker tracker3 = new AnalyticsTracker(context);
        // The screen name is fixed, so all reports of this screen share one label.
        tracker3.trackScreen(context, "Brute_Change_Password");
    }
}
