/*
 * Shows a consumer's secure-form submission as a fixed localized sentence with the form's title
 * formatted in. setMessageText reads an invitationId from the JSON message text. It takes the
 * title from the controller's cached form for that invitation when one exists, and otherwise uses
 * formTitle from the JSON. The constructor formats the same sentence before any title has been
 * read.
 */
package com.evdedex.internal;

import android.view.View;

import com.evdedex.internal.ResourceIds.StringRes;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureFormViewHolder extends MessageStateViewHolder {

    static final String LOG_TAG = "cuc";
    private String formTitle;

    public SecureFormViewHolder(View itemView, ChatMessage2.MessageType customizer) {
        super(itemView, customizer);
        messageTextView.setText(String.format(itemView.getResources().getString(StringRes.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }

    @Override
    public final void applyColors() {

    }

    @Override
    public final void setMessageText(String text, boolean isMarkdownEnabled) {
        String invitationId;
        try {
            JSONObject jsonObject = new JSONObject(text);
            invitationId = jsonObject.getString("invitationId");
            // A cached form's title takes precedence over the one in the payload.
            FormData formData = SdkHolder.getInstance().getController().formManager.cache.getForm(invitationId);
            if(formData != null){
                formTitle = formData.formTitle;
            }else {
                formTitle = jsonObject.getString("formTitle");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            "the oridinal text is: ".concat(String.valueOf(text));
            Logger.debug(LOG_TAG);
        }
        messageTextView.setText(String.format(itemView.getResources().getString(StringRes.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }

    @Override
    public final String getDisplayedText() {
        return messageTextView.getText().toString();
    }
}
