/*
 * Text row holder that applies no theme colors and labels itself for accessibility with exactly
 * the shown message text.
 */
package com.evdedex.internal;

import android.view.View;

public class PlainTextViewHolder extends TextViewHolder {

    private static final String TAG = "cuh";

    public PlainTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void updateDescription() {
        setAccessibilityDescription(messageTextView.getText().toString());
    }
}
