/*
 * Handles the result of an upload-token request for one form, identified by invitationId. On
 * failure, it marks the form ERROR and sends that status through the message DAO. On success, it
 * stores the read and write tokens on the cached FormData, builds the form URL, and sends a
 * BROADCAST_UPDATE_FORM_URL broadcast with the url, invitation id and form title.
 */
package com.evdedex.internal;

import android.os.Bundle;

public final class ResendCallback implements Callback2<Object, Throwable> {
    final ConversationController controller;
    final String invitationId;

    public ResendCallback(ConversationController conversationController, String str) {
        this.controller = conversationController;
        this.invitationId = str;
    }

    @Override
    public final void onError(Throwable th) {
        // Takes the controller from SdkHolder rather than this.controller; if the form is no
        // longer cached, nothing further happens.
        Logger.logWarning(ConversationController.TAG, "an error during generating OTK");
        FormData form = SdkHolder.getInstance().getController().formManager.cache.getForm(this.invitationId);
        if (form == null) {
            return;
        }
        form.setFormStatus(FormData.FormStatus.ERROR);
        SdkHolder.getInstance().getController().formManager.sendFormStatus(form, MessageEventType.ERROR);
    }

    @Override
    public final void onSuccess(Object obj) {
        FormRegistry formCache = this.controller.formManager.cache;
        String str = this.invitationId;
        // The success value must be an UploadToken; any other type fails with a
        // ClassCastException.
        GenerateUploadTokenRequest.GenerateUploadTokenResponse.UploadToken uploadToken = (GenerateUploadTokenRequest.GenerateUploadTokenResponse.UploadToken) obj;
        String str2 = uploadToken.readToken;
        String str3 = uploadToken.writeToken;
        // An unknown id is only logged, and the method goes on to the getForm lookup below.
        if (formCache.forms == null || !formCache.forms.containsKey(str)) {
            String str4 = FormRegistry.TAG;
            StringBuilder sb = new StringBuilder("form with id: ");
            sb.append(str);
            sb.append(" could not be found in map ");
            Logger.log(str4);
        } else {
            FormData formData = formCache.forms.get(str);
            // The tokens are set on the cached FormData before buildFormUrl is called on that same
            // form.
            formData.readOtk = str2;
            formData.writeOtk = str3;
        }
        String str5 = FormRegistry.TAG;
        StringBuilder sb2 = new StringBuilder("form update1 with id: ");
        sb2.append(str);
        sb2.append(" map size: ");
        sb2.append(formCache.forms.size());
        Logger.log(str5);
        FormData form = this.controller.formManager.cache.getForm(this.invitationId);
        // Without a form, no URL broadcast is sent.
        if (form == null) {
            Logger.log(ConversationController.TAG);
            return;
        }
        String buildFormUrl = form.buildFormUrl();
        String str6 = ConversationController.TAG;
        StringBuilder sb3 = new StringBuilder("url = ");
        sb3.append(buildFormUrl);
        Logger.log(str6);
        Bundle bundle = new Bundle();
        bundle.putString("url", buildFormUrl);
        bundle.putString("invitation_id", this.invitationId);
        bundle.putString("form_title", form.formTitle);
        String str7 = ConversationController.TAG;
        StringBuilder sb4 = new StringBuilder("Sending PCI update invitationId = ");
        sb4.append(this.invitationId);
        sb4.append(" form title : ");
        sb4.append(form.formTitle);
        Logger.log(str7);
        Broadcaster.sendBroadcastWithExtras("BROADCAST_UPDATE_FORM_URL", bundle);
    }
}
