/*
 * Logs failed uploads and shows the user a long toast for each one.
 */
package com.evdedex.internal;

import android.widget.Toast;

public final class UploadErrorListener implements Uploader.UploadListener {
    final ConversationController controller;

    public UploadErrorListener(ConversationController conversationController) {
        this.controller = conversationController;
    }

    @Override
    public final void onComplete() {
        Logger.log(ConversationController.TAG);
    }

    @Override
    public final void onError(Throwable th) {
        String str = ConversationController.TAG;
        StringBuilder sb = new StringBuilder("onFailedUpload! ");
        sb.append(th.getMessage());
        Logger.log(str);
        // Posted to mainHandler because Toast needs a Looper thread; the 1 is Toast.LENGTH_LONG.
        SdkCore.instance.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(SdkCore.instance.appContext, AppResources.Strings.lp_failed_upload_toast_message, 1).show();
            }
        });
    }
}
