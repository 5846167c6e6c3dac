/*
 * Watches edits to the message field. It forwards the before and after notifications to the
 * EnterMessageView subclass hooks, looks for a URL to fetch a link preview for, and switches the
 * view between the IDLE and ACTIVE input modes, refreshing the send button on each switch.
 */
package com.evdedex.internal;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.webkit.URLUtil;

import java.util.ArrayList;

final class MessageTextWatcher implements TextWatcher {

    final EnterMessageView enterMessageView;

    MessageTextWatcher(EnterMessageView enterMessageView) {
        this.enterMessageView = enterMessageView;
    }

    @Override
    public void afterTextChanged(Editable text) {
        this.enterMessageView.onTextChanged(text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.enterMessageView.onBeforeTextChanged();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String message = this.enterMessageView.messageEditText.getText().toString().trim();
        // Stored before any fetch starts, so the preview listener can check that a result still
        // matches the field.
        this.enterMessageView.lastTypedText = message;
        if (!TextUtils.isEmpty(message)) {
            if(enterMessageView.linkPreviewEnabled) {
                ArrayList<String> list = new ArrayList<String>();
                // Text is split on runs of whitespace and every token URLUtil.isValidUrl accepts
                // is collected; only the first is fetched, so a message with two URLs previews the
                // first alone.
                String words[] = message.split("\\s+");
                for (int i = 0; i < words.length; i++) {
                    if (URLUtil.isValidUrl(words[i])) {
                        list.add(words[i]);
                    }
                }
                String urls[] = list.toArray(new String[list.size()]);
                // A fetch runs on every edit that still contains a URL; with none, currentUrl is
                // cleared and sends fall back to plain text.
                if (urls.length > 0)
                    this.enterMessageView.linkPreviewFetcher.fetchPreview(this.enterMessageView.previewListener, urls[0]);
                else
                    this.enterMessageView.currentUrl = "";
            }
            // The button is refreshed only when text appears in a field that was empty, not on
            // every keystroke.
            if (this.enterMessageView.inputMode != EnterMessageView.InputMode.ACTIVE) {
                this.enterMessageView.inputMode = EnterMessageView.InputMode.ACTIVE;
                this.enterMessageView.updateSendButton();
            }
        } else {
            this.enterMessageView.currentUrl = "";
            this.enterMessageView.resetPreview();
            if (this.enterMessageView.inputMode == EnterMessageView.InputMode.ACTIVE) {
                this.enterMessageView.inputMode = EnterMessageView.InputMode.IDLE;
                this.enterMessageView.updateSendButton();
            }
        }
    }
}
