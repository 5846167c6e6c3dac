/*
 * Shows a full-width dialog pinned to the bottom of the screen, with one button for each string in
 * the coapp_actionsheet_responses array and a separate cancel button. Tapping an option hands its
 * label to listener, closes the dialog, then runs the optional dismiss action on a new thread.
 * Cancel only closes the dialog.
 */
package com.evdedex.internal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Basic ActionSheetDialog, instantiate and show to display
 */
public class ActionSheetDialog extends Dialog implements OptionListener {
    private static final String TAG = CoAppLog.tagFor(ActionSheetDialog.class);

    /**
     * Null means nothing runs after an option is tapped.
     */
    private Runnable dismissCallback = null;

    /**
     * Starts as the dialog itself, whose handler only dismisses. Replacing it changes who gets the
     * chosen label; setting it to null skips that step but still dismisses.
     */
    public OptionListener listener;


    private ActionSheetDialog(Context context) {
        super(context);
        listener = this;

        setupViews();
    }

    /**
     * Simple constructor with callback
     *
     * @param context       the Context to display on - should be an Activity
     * @param dismissAction action run on a new thread once an option is selected
     */
    public ActionSheetDialog(Context context, Runnable dismissAction) {
        // The callback is stored after setupViews has built the buttons, which works because the
        // click handlers read dismissCallback when tapped, not when created.
        this(context);
        dismissCallback = dismissAction;
    }

    /**
     * The default handler ignores the label and just closes the dialog.
     */
    @Override
    public final void onOptionSelected(String action) {
        dismiss();
    }

    private void setupViews() {
        setContentView(CoAppResources.layout.coapp_actionsheet);

        // Without a window, animation, size, bottom gravity and transparent background are all
        // skipped and only a warning is logged.
        if (getWindow() != null) {
            getWindow().getAttributes().windowAnimations = CoAppResources.style.coapp_actionsheet_animation;
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else {
            CoAppLog.logWarning(TAG, "Could not obtain window reference. LayoutParams may be odd");
        }

        LinearLayout wrapper = (LinearLayout) findViewById(CoAppResources.id.coapp_actionsheet_wrapper);
        String[] labels = getContext().getResources().getStringArray(CoAppResources.array.coapp_actionsheet_responses);

        for (int i = 0; i < labels.length; i++) {
            // Index 0 uses coapp_actionsheet_button and every later index uses
            // coapp_actionsheet_button_notop, so three labels give one of the first layout and two
            // of the second.
            int layoutId = i > 0 ? CoAppResources.layout.coapp_actionsheet_button_notop : CoAppResources.layout.coapp_actionsheet_button;
            Button option = (Button) LayoutInflater.from(getContext()).inflate(layoutId,null);
            final String resp = labels[i];
            option.setText(resp);
            option.setContentDescription(resp);

            wrapper.addView(option,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Order on tap: notify listener, dismiss, then start the callback on its own thread,
            // so the callback runs off the UI thread.
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(resp);
                    }
                    dismiss();
                    if (dismissCallback != null) {
                        (new Thread(dismissCallback)).start();
                    }
                }
            });
        }

        // Cancel neither notifies the listener nor starts the dismiss callback.
        findViewById(CoAppResources.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
