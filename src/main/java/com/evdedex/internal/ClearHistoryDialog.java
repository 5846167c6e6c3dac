/*
 * A confirmation dialog whose factory stores a conversation id in the fragment arguments.
 * onCreateDialog reads that id back while building an AlertDialog, and the positive button passes
 * it to the controller's clearHistory.
 */
package com.evdedex.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the user to confirm clearing the history of the given target. The dialog has two actions -
 * positive & negative. The positive action clears the history.
 */
public final class ClearHistoryDialog extends DialogFragment {

    /**
     * Use this factory rather than the constructor. onCreateDialog reads getArguments(), which is
     * null on a fragment created without arguments, so a bare instance would throw there.
     */
    public static ClearHistoryDialog newInstance(final String conversationId) {
        final ClearHistoryDialog dialogFragment = new ClearHistoryDialog();
        final Bundle args = new Bundle();
        args.putString("target_id", conversationId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is read from arguments rather than a field so it survives the system recreating
        // the fragment, for example after a rotation.
        final String targetId = getArguments().getString("target_id");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(ResourceIds.StringRes.lp_clear_history_dialog_title)
                .setMessage(ResourceIds.StringRes.lp_clear_history_dialog_message)
                .setPositiveButton(ResourceIds.StringRes.lp_clear_history_dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SdkHolder.getInstance().getController().clearHistory(targetId);
                    }
                })
                .setNegativeButton(ResourceIds.StringRes.lp_cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                    }
                });

        final AlertDialog optionsDialog = builder.create();
        return optionsDialog;
    }
}
