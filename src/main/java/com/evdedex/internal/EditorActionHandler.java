/*
 * Sends the typed message when the keyboard reports a send action or an Enter key press. It
 * chooses between a plain send and a send with the link preview data that EnterMessageView
 * collected while the user typed.
 */
package com.evdedex.internal;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {

    final EnterMessageView enterMessageView;

    EditorActionHandler(EnterMessageView enterMessageView) {
        this.enterMessageView = enterMessageView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL with a key-down event is an Enter key press; checking ACTION_DOWN makes one
        // press send once rather than on both down and up.
        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
            String message = this.enterMessageView.messageEditText.getText().toString().trim();
            // Blank or whitespace-only text sends nothing.
            if (!TextUtils.isEmpty(message)) {
                // Preview data goes out only when a URL was found and the fetched page scored high
                // enough; otherwise the text is sent alone.
                if (this.enterMessageView.currentUrl!=null && !this.enterMessageView.currentUrl.isEmpty() && this.enterMessageView.sufficientForLinkPreview)
                {
                    Logger.debug(EnterMessageView.TAG);
                    this.enterMessageView.sendMessageWithPreview(message,this.enterMessageView.currentUrl,this.enterMessageView.title,this.enterMessageView.imageUrl,this.enterMessageView.description, this.enterMessageView.mediaUrl);
                }else{
                    new StringBuilder("url sendMessage\u05ea mIsSufficientToDisplayLinkPreview: ").append(this.enterMessageView.sufficientForLinkPreview);
                    Logger.debug(EnterMessageView.TAG);
                    this.enterMessageView.sendMessage(message);
                }
                // Clears the stored preview fields and hides the preview card after either kind of
                // send.
                this.enterMessageView.resetPreview();

            }
        } else if (actionId == EditorInfo.IME_ACTION_SEND) {
            String message = this.enterMessageView.messageEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                if (this.enterMessageView.currentUrl!=null && !this.enterMessageView.currentUrl.isEmpty() && this.enterMessageView.sufficientForLinkPreview)
                {
                    Logger.debug(EnterMessageView.TAG);
                    this.enterMessageView.sendMessageWithPreview(message,this.enterMessageView.currentUrl, this.enterMessageView.title,this.enterMessageView.imageUrl,this.enterMessageView.description,this.enterMessageView.mediaUrl);
                }else{
                    new StringBuilder("url sendMessage\u05ea mIsSufficientToDisplayLinkPreview: ").append(this.enterMessageView.sufficientForLinkPreview);
                    Logger.debug(EnterMessageView.TAG);
                    this.enterMessageView.sendMessage(message);
                }
                this.enterMessageView.resetPreview();
            }
        }

        // Every action is reported as handled, including ones neither branch acts on, so the
        // editor runs no default action of its own.
        return true;
    }
}
