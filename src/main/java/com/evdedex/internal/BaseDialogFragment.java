/*
 * Dialog fragment that copies its arguments and dialog into protected fields for subclasses, and
 * picks dismiss() or dismissAllowingStateLoss() by a flag.
 */
package com.evdedex.internal;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * androidx DialogFragment with the state its subclasses read directly: the arguments given to
 * setArguments (mArguments), the dialog once the fragment has started (mDialog), and
 * dismissInternal(allowStateLoss).
 */
public class BaseDialogFragment extends DialogFragment {

    protected Bundle mArguments;
    protected Dialog mDialog;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Updated only through this setter; it stays null until arguments are set.
        mArguments = args;
    }

    @Override
    public void onStart() {
        // The dialog is created before onStart(), so the cached value is ready before the
        // framework shows the dialog. It stays null for a fragment with no dialog.
        mDialog = getDialog();
        super.onStart();
    }

    protected void dismissInternal(boolean allowStateLoss) {
        // Passing true avoids the IllegalStateException that dismiss() throws after the state is
        // saved, but the dismissal may be lost when the fragment is restored.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
