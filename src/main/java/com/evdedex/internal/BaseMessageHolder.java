/*
 * Base holder for agent and brand bubbles. The no-argument setAccessibilityDescription() builds
 * the spoken text, and updateDescription() routes through it, so subclasses change the description
 * by overriding that method. The other methods forward to helpers of ChatItemViewHolder or call a
 * listener with the row view.
 */
package com.evdedex.internal;

import android.view.View;
import android.widget.TextView;

/**
 * Base of the agent and brand bubbles.
 */
public abstract class BaseMessageHolder extends ChatItemViewHolder {

    public BaseMessageHolder(View itemView) {
        super(itemView);
    }

    public void setContentDescription(String description) {
        // Forwards to the inherited one-argument setAccessibilityDescription.
        setAccessibilityDescription(description);
    }

    /**
     * Builds the spoken description of the row; the default reads the text alone.
     */
    public void setAccessibilityDescription() {
        // Builds the description from the text alone; override to add more, such as sender or
        // time.
        setContentDescription(getText());
    }

    @Override
    public void updateDescription() {
        setAccessibilityDescription();
    }

    public void setMessageText(String text) {
        // Some row layouts have no message view, and those skip this call.
        if (messageText != null) {
            messageText.setText(text);
        }
    }

    /**
     * Shows the text with its links.
     */
    public void setBodyText(String text) {
        setTextWithLinks(text);
    }

    public boolean isTextAccessible(TextView textView) {
        return hasClickableLinks(textView);
    }

    public void applyColors() {
    }

    public void recycle() {
        // Called when the holder is reused, so the inherited state is cleared before the next
        // bind.
        clearState();
    }

    public void performAction(View.OnClickListener listener) {
        if (listener != null) {
            // The row's root view is passed as the clicked view. A null listener does nothing.
            listener.onClick(itemView);
        }
    }

    public boolean performLongAction(View.OnLongClickListener listener) {
        // false for a null listener, which also reports the long click as not handled.
        return listener != null && listener.onLongClick(itemView);
    }
}
