/*
 * Shared base of message rows: the constructor finds the text and timestamp views once,
 * setTimestamp and setTextWithLinks fill them, restoreState reapplies the timestamps from the
 * adapter's bundle, and clearState resets the texts. Missing views are tolerated, since the
 * methods that touch the stored views check them for null first.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of every row of the message list. It finds the message text and timestamp views of the
 * row, keeps the texts spoken by accessibility and restores a row from the state bundle the list
 * adapter builds (keys EXTRA_*).
 */
public abstract class ChatItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The bubble text; messageText and messageTextView name the same view.
     */
    public TextView messageTextView;
    public TextView messageText;
    protected TextView timestampView;
    /**
     * Shown timestamp and the form read out by accessibility.
     */
    protected String timestamp = "";
    protected String spokenTimestamp = "";
    /**
     * Root of the row, where theme colours are looked up by id.
     */
    protected View adapterNotifier;
    /**
     * The view that takes clicks and long clicks for selection: the bubble, or the row itself.
     */
    public View clickTarget;

    public ChatItemViewHolder(View itemView) {
        super(itemView);
        // The row root itself, since a ViewHolder always has an itemView.
        adapterNotifier = itemView;
        messageTextView = (TextView) itemView.findViewById(ResourceIds.ViewId.lpui_message_text);
        messageText = messageTextView;
        timestampView = (TextView) itemView.findViewById(ResourceIds.ViewId.lpui_message_timestamp);
        // Falls back to the whole row when the layout has no text view, so click handling always
        // has a target.
        clickTarget = messageTextView != null ? messageTextView : itemView;
    }

    /**
     * Text copied by the selection and context menus.
     */
    public String getText() {
        // Empty when the row has no text view, never null.
        return messageTextView == null ? "" : messageTextView.getText().toString();
    }

    public void setAccessibilityDescription(String description) {
        itemView.setContentDescription(description);
    }

    public void updateDescription() {
    }

    public void setTimestamp(String timestamp, String spokenTimestamp) {
        // Null becomes empty text so the view never shows "null".
        this.timestamp = timestamp == null ? "" : timestamp;
        // Without a spoken form, accessibility gets the shown text; for example ("10:42", null)
        // stores "10:42" in both fields.
        this.spokenTimestamp = spokenTimestamp == null ? this.timestamp : spokenTimestamp;
        if (timestampView != null) {
            timestampView.setText(this.timestamp);
        }
    }

    /**
     * Shows the text and turns web addresses, mail addresses and phone numbers into links.
     */
    public void setTextWithLinks(String text) {
        if (messageTextView == null) {
            return;
        }
        // Text must be set first, because addLinks scans the text already in the view.
        messageTextView.setText(text);
        Linkify(messageTextView);
    }

    public void Linkify(TextView textView) {
        // Map addresses are not in the mask; addLinks also sets a link movement method when it
        // finds links, so the links react to taps.
        android.text.util.Linkify.addLinks(textView, android.text.util.Linkify.WEB_URLS
                | android.text.util.Linkify.EMAIL_ADDRESSES | android.text.util.Linkify.PHONE_NUMBERS);
    }

    /**
     * True when the shown text holds at least one link.
     */
    public boolean hasClickableLinks(TextView textView) {
        CharSequence text = textView.getText();
        // Plain, unspanned text holds no links.
        if (!(text instanceof Spanned)) {
            return false;
        }
        // Counts spans over the whole text; the link spans Linkify adds are ClickableSpans.
        return ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    /**
     * Applies the parts of the adapter's state bundle every row shares: the timestamps.
     */
    public void restoreState(Bundle state, ChatMessage message) {
        String shown = state.getString("EXTRA_MESSAGE_TIMESTAMP", null);
        // A missing or empty timestamp leaves the current one in place; a missing spoken key falls
        // back to the shown text.
        if (!TextUtils.isEmpty(shown)) {
            setTimestamp(shown, state.getString("EXTRA_SPOKEN_TIMESTAMP", shown));
        }
    }

    /**
     * Called before the row is bound again to another message.
     */
    public void clearState() {
        // Only the texts are reset; the timestamp view keeps its text until setTimestamp runs
        // again.
        if (messageTextView != null) {
            messageTextView.setText("");
        }
        timestamp = "";
        spokenTimestamp = "";
    }
}
