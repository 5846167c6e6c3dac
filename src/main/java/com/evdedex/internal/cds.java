package com.evdedex.internal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Material BottomSheetDialogFragment under the short member names its subclasses use:
 * a_(Bundle) = onCreateDialog, a(inflater, container, state) = onCreateView, a(view, state) =
 * onViewCreated, m() = getActivity(), l() = getContext(), b(int) = getString(int),
 * a(allowStateLoss) = dismiss, y = the arguments.
 */
public abstract class cds extends BottomSheetDialogFragment {

    protected Bundle y;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.y = args;
    }

    public Dialog a_(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return a_(savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    public final FragmentActivity m() {
        return getActivity();
    }

    public final android.content.Context l() {
        return getContext();
    }

    public final String b(int resId) {
        return getString(resId);
    }

    public final void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
