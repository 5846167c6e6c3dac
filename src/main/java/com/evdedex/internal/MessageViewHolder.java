/*
 * Gives consumer rows one way to read their shown text and to pass clicks on the whole row to a
 * listener.
 */
package com.evdedex.internal;

import android.view.View;

/**
 * Base of the consumer rows (state, image, link preview, secure form).
 */
public abstract class MessageViewHolder extends ChatItemViewHolder {

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public String getDisplayedText() {
        // A row without a text view reports an empty string, never null.
        return messageTextView == null ? "" : messageTextView.getText().toString();
    }

    @Override
    public String getText() {
        return getDisplayedText();
    }

    public void applyColors() {
    }

    public void handleClick(View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(itemView);
        }
    }

    public boolean handleLongClick(View.OnLongClickListener listener) {
        // A missing listener reports the long click as not handled.
        return listener != null && listener.onLongClick(itemView);
    }
}
