/*
 * Adds no behaviour to BottomSheetDialog; the second constructor passes a theme resource id
 * through to the material dialog.
 */
package com.evdedex.internal;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet dialog the payment screens show their messages and confirmations in.
 */
public class GeneralDialog extends BottomSheetDialog {

    public GeneralDialog(Context context) {
        super(context);
    }

    public GeneralDialog(Context context, int theme) {
        super(context, theme);
    }
}
