/*
 * Keeps the state of one secure form exchanged in a conversation: its ids, one-time keys, title,
 * status and display settings. The locale tag, logo flag and font name are read once at
 * construction, and buildFormUrl combines them with the keys into the address of the form page.
 * Status starts at READY and is changed through setFormStatus.
 */
package com.evdedex.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormData
{
    private static final String TAG = FormData.class.getCanonicalName();
    public String conversationId;
    public String invitationId;
    public String submissionId;
    public String readOtk;
    public String writeOtk;
    private String formId;
    public String eventId;
    int seqId;
    public String siteId;
    public String formTitle;
    public FormStatus formStatus;
    private String tokenizer;
    private boolean hideLogo;
    private String fontName;
    private String lang;

    public FormData(String convoId, String invitationId, String formId, String formTitle, String tokenizer, String siteId, int seqId, String eventId)
    {
        this.conversationId = convoId;
        this.invitationId = invitationId;
        this.formId = formId;
        this.formTitle = formTitle;
        this.tokenizer = tokenizer;
        this.siteId = siteId;
        this.seqId = seqId;
        this.formStatus = FormStatus.READY;
        this.eventId = eventId;
        this.lang = LocaleHelper.getLocaleTag(null, null);
        this.hideLogo = ResourcesProvider.getResources().getBoolean(AppResources.Bools.pci_form_hide_logo);
        this.fontName = ResourcesProvider.getResources().getString(AppResources.Strings.pci_form_font_name);
        "New form was created: ".concat(String.valueOf(this));
        Logger.debug(TAG);
    }

    public final void setFormStatus(FormStatus status)
    {
        new StringBuilder("alex setFormStatus: ").append(status).append(" invId: ").append(this.invitationId);
        Logger.debug(TAG);
        this.formStatus = status;
    }

    public final String buildFormUrl()
    {
        // The font name is wrapped in a small JSON object and URL-encoded, e.g. Arial gives
        // {"1":{"f":"Arial"}}, encoded as %7B%221%22%3A%7B%22f%22%3A%22Arial%22%7D%7D; if encoding
        // fails the css parameter is left empty.
        String css = String.format("{\"1\":{\"f\":\"%1$s\"}}", fontName);
        String encodedCss = "";
        try
        {
            encodedCss = URLEncoder.encode(css, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Only the css value is encoded; the other values are inserted as they are, and both the
        // form page and its redirect page use the tokenizer value as host.
        return "https://" + this.tokenizer + "/pcigw/pci_dynamic_le.jsp?siteid=" + this.siteId + "&redirect=" + "https://" + this.tokenizer + "/pcigw/pci_dynamic_submitted_le.html" + "&otk=" + writeOtk + "&lang=" + lang + "&formOtk=" + readOtk + "&otkJson=" + siteId + ":" + invitationId + "&hideLogo=" + hideLogo + "&css=" + encodedCss;
    }

    @Override
    public String toString()
    {
        // hideLogo and fontName are left out of this text.
        return "Form {mConversationId='" + conversationId + '\'' + ", mInvitationId='" + invitationId + '\'' + ", mSubmissionId='" + submissionId + '\'' + ", mReadOTK='" + readOtk + '\'' + ", mWriteOTK='" + writeOtk + '\'' + ", mFormId='" + formId + '\'' + ", mEventId='" + eventId + '\'' + ", mSeqId=" + seqId + ", mSiteId='" + siteId + '\'' + ", mFormTitle='" + formTitle + '\'' + ", mFormStatus=" + formStatus + ", mTokenizer='" + tokenizer + '\'' + ", mLang='" + lang + '\'' + '}';
    }

    public static enum FormStatus
    {
        READY, VIEWED, SUBMITTED, ERROR, ABORTED, EXPIRED, COMPLETED
    }
}
