/*
 * Builds an informational AlertDialog with a single OK button and no caller data. The empty
 * arguments bundle only gives the fragment a non-null getArguments().
 */
package com.evdedex.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that the conversation has to be ended first. The dialog has a single
 * acknowledging action.
 */
public final class ConversationEndedDialog extends DialogFragment {
    public static ConversationEndedDialog newInstance() {
        final ConversationEndedDialog dialogFragment = new ConversationEndedDialog();
        final Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(ResourceIds.StringRes.lp_clear_history_dialog_title)
                .setMessage(ResourceIds.StringRes.lp_end_conversation_first)
                .setPositiveButton(ResourceIds.StringRes.lp_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });

        final AlertDialog optionsDialog = builder.create();
        return optionsDialog;
    }
}
