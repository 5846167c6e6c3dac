/*
 * Sends the trimmed message when the text send button is tapped; onFinishInflate installs it when
 * the image send button is not used.
 */
package com.evdedex.internal;

import android.text.TextUtils;
import android.view.View;

final class SendClickListener implements View.OnClickListener {

    final EnterMessageView enterMessageView;

    SendClickListener(EnterMessageView enterMessageView) {
        this.enterMessageView = enterMessageView;
    }

    @Override
    public void onClick(View v) {
        String text = this.enterMessageView.messageEditText.getText().toString().trim();
        // Blank text sends nothing.
        if (!TextUtils.isEmpty(text)) {
            // Preview data is sent only with a non-empty URL and a sufficient preview score from
            // previewListener; otherwise the text goes alone.
            if(this.enterMessageView.currentUrl!=null && !this.enterMessageView.currentUrl.isEmpty() && this.enterMessageView.sufficientForLinkPreview) {
                Logger.debug(EnterMessageView.TAG);
                this.enterMessageView.sendMessageWithPreview(text, this.enterMessageView.currentUrl, this.enterMessageView.title,this.enterMessageView.imageUrl, this.enterMessageView.description, this.enterMessageView.mediaUrl);
            }else {
                new StringBuilder("url sendMessage\u05ea mIsSufficientToDisplayLinkPreview: ").append(this.enterMessageView.sufficientForLinkPreview);
                Logger.debug(EnterMessageView.TAG);
                this.enterMessageView.sendMessage(text);
            }

            // Clears the stored preview after either send, so the next message starts without it.
            this.enterMessageView.resetPreview();

        }

    }

}
