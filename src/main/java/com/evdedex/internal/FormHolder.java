/*
 * Shows a secure-form invitation inside an agent bubble: a title, a status message and icon, and a
 * button that starts the form. setMessageText parses formId, invitationId and title from JSON,
 * then refreshFromInvitation looks up the cached FormData and calls setState. setState uses the
 * stateMessages table to pick the ready view or a status view, or hides the action area.
 * convertState and restoreState map a saved message-state ordinal to a form status through the
 * same setState path. Tapping the button checks the brand connection and the conversation, shows a
 * spinner, and starts a GenerateUploadTokenTask whose ResendCallback carries the invitation id.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FormHolder extends AgentBubbleHolder {

    private final static String TAG = "ctx";

    /**
     * Status icon shown beside non-ready states and hidden in the ready state.
     */
    private ImageView iconView;
    private ImageView formImageView;
    /**
     * Holds the action button and the spinner; it is hidden for every non-ready state.
     */
    private RelativeLayout wrapperLayout;
    private Button actionButton;
    /**
     * An ImageView spun by UiUtils.startRotation, used as the spinner.
     */
    private ImageView progressBar;

    private TextView titleView;
    /**
     * Maps FormStatus names to the text and icon for each state. The -1 icon of READY is never
     * read, because setState sends READY to showReadyState.
     */
    private HashMap<String, StateDisplay> stateMessages;
    /**
     * formId, invitationId and title are set only by setMessageText; invitationId is also the
     * cache key for the form.
     */
    private String formId;
    private String invitationId;
    private String title;

    public FormHolder(View itemView, final String brandId) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(ResourceIds.ViewId.lpui_message_form_icon);
        formImageView = (ImageView) itemView.findViewById(ResourceIds.ViewId.lpui_message_form_image);
        wrapperLayout = (RelativeLayout) itemView.findViewById(ResourceIds.ViewId.lpui_message_form_wrapper);
        progressBar = (ImageView) itemView.findViewById(ResourceIds.ViewId.lpui_message_form_progressbar);

        titleView = (TextView) itemView.findViewById(ResourceIds.ViewId.lpui_message_text_title);

        actionButton = (Button) itemView.findViewById(ResourceIds.ViewId.lpui_message_form_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                ConversationController controller = SdkHolder.getInstance().getController();
                // A brand that is not loaded counts as disconnected; the user then gets a toast
                // and nothing else changes.
                boolean brandConnected = controller.brandStore.isBrandLoaded(brandId) && controller.brandStore.isBrandConnected(brandId);
                if(!brandConnected) {
                    Toast.makeText(context, ResourceIds.StringRes.lp_no_network_toast_message, Toast.LENGTH_LONG).show();
                    return;
                }
                // Passing false hides the button and spins the progress image until a new state is
                // applied.
                setLoadingState(false);
                MessageDao formManager = controller.formManager;

                // The form is looked up by invitation id in the form manager's cache. A missing
                // entry and a closed conversation both end in a toast and the ABORTED state.
                FormData data = formManager.cache.getForm(invitationId);
                if(data == null) {
                    Logger.e(TAG, "form not found");
                    Toast.makeText(context, ResourceIds.StringRes.lp_resend_failed_conversation_closed, Toast.LENGTH_LONG).show();
                    abortForm(data);
                    return;
                }
                if(controller.isConversationClosed(data.conversationId)) {
                    Toast.makeText(context, ResourceIds.StringRes.lp_resend_failed_conversation_closed, Toast.LENGTH_LONG).show();
                    abortForm(data);
                    return;
                }

                String tempFormId = formId;
                String tempInvitationId = invitationId;
                String brandUID = brandId;
                // The token request is built from the brand's socket URL, the brand's current
                // conversation id, and this holder's formId and invitationId.
                String socketUrl = controller.brandRegistry.getSocketUrl(brandUID);
                String brandConversationId = controller.conversationStore.get(brandUID).conversationId;
                GenerateUploadTokenTask request = new GenerateUploadTokenTask(socketUrl, brandConversationId, tempFormId, tempInvitationId);
                // The listener is set before execute so the result reaches ResendCallback, which
                // receives the controller and the invitation id.
                request.listener = new ResendCallback(controller,tempInvitationId);
                request.execute();
            }
        });

        // Keys are enum names so setState can look them up with state.name().
        stateMessages = new HashMap();
        stateMessages.put(FormData.FormStatus.READY.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_to_fill_in_message),
                -1));

        stateMessages.put(FormData.FormStatus.ABORTED.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_error_message),
                ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_error));

        stateMessages.put(FormData.FormStatus.ERROR.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_error_message),
                ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_error));

        stateMessages.put(FormData.FormStatus.VIEWED.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_viewed_message),
                ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_no_access));

        stateMessages.put(FormData.FormStatus.EXPIRED.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_expired_message),
                ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_no_access));

        stateMessages.put(FormData.FormStatus.SUBMITTED.name(), new StateDisplay(
                actionButton.getResources().getString(ResourceIds.StringRes.lpmessaging_ui_secure_form_submitted_message),
                ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_submitted));

        // Applies whatever state and title are known now; setMessageText runs the same refresh
        // after it parses the ids.
        refreshFromInvitation();

        // Only the row view is disabled; the action button keeps its own click listener.
        itemView.setEnabled(false);
    }

    /**
     * Shows the aborted status and records an ABORTED event for the form with the form manager.
     */
    private void abortForm(FormData formData) {
        setState(FormData.FormStatus.ABORTED);
        SdkHolder.getInstance().getController().formManager.updateFormState(formData, MessageEventType.ABORTED);
    }

    /**
     * Turns a ChatMessage2.MessageState ordinal into a form status: PENDING becomes READY, ERROR,
     * EXPIRED, SUBMITTED and VIEWED map to their namesakes, and every other state becomes ABORTED.
     * The value must be a valid ordinal, or values()[messageState] throws
     * ArrayIndexOutOfBoundsException.
     */
    public void convertState(int messageState){
        FormData.FormStatus formStatus;
        switch (ChatMessage2.MessageState.values()[messageState]){
            case PENDING:
                formStatus = FormData.FormStatus.READY;
                break;
            case ERROR:
                formStatus = FormData.FormStatus.ERROR;
                break;
            case EXPIRED:
                formStatus = FormData.FormStatus.EXPIRED;
                break;
            case SUBMITTED:
                formStatus = FormData.FormStatus.SUBMITTED;
                break;
            case VIEWED:
                formStatus = FormData.FormStatus.VIEWED;
                break;
            default:
                formStatus = FormData.FormStatus.ABORTED;
                break;
        }
        new StringBuilder("convertState state: ").append(messageState).append(" formState: ").append(formStatus.name());
        Logger.d(TAG);
        setState(formStatus);

    }

    /**
     * true shows the button and hides the spinner, and false does the reverse and starts the spin
     * animation. The wrapper is made visible either way because showStateView may have hidden it.
     */
    private void setLoadingState(boolean active){
        wrapperLayout.setVisibility(View.VISIBLE);
        actionButton.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(active ? View.INVISIBLE : View.VISIBLE);

        if(!active){
            UiUtils.startRotation(progressBar, ResourceIds.DrawableRes.lpmessaging_ui_secure_form_progress_bar);
        }
    }

    @Override
    public void applyColors() {
        HashMap<Marker2.MarkerType, String> values = KeyValueCache.getInstance().values;
        if (values.isEmpty()) {
            return;
        }
        ColorStyler colorStyler = new ColorStyler(this.adapterNotifier);
        colorStyler.setStrokeColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_STROKE_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_message_form_image, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_ICON_TINT_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_text_title, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_TITLE_TEXT_COLOR));
        colorStyler.setLinkColor(ResourceIds.ViewId.lpui_message_text, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_DESCRIPTION_TEXT_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_timestamp, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_TIMESTAMP_TEXT_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_form_btn, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BUTTON_TEXT_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_message_form_btn, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_BTN_COLOR));
    }

    /**
     * A status is applied only when the cache holds a form for invitationId, otherwise the current
     * display stays. The title view is set every time, and a null title shows as empty text.
     */
    private void refreshFromInvitation(){
        FormData data = SdkHolder.getInstance().getController().formManager.cache.getForm(invitationId);
        if(data != null) {
            setState(data.formStatus);
        }
        titleView.setText(title);
    }

    @Override
    public void setMessageText(String textMessage) {
        try {
            JSONObject json = new JSONObject(textMessage);
            formId = json.getString("formId");
            invitationId = json.getString("invitationId");
            title = json.getString("title");

            refreshFromInvitation();

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG,"cannot parse form data");
        }
    }

    @Override
    public String getText() {
        return title;
    }

    /**
     * A null status leaves the view as it is. A status with no table entry hides the action area,
     * READY shows the button, and every other known status shows its message and icon.
     */
    private void setState(FormData.FormStatus state) {
        if(state == null) {
            return;
        }
        String stateKey = state.name();
        if(!stateMessages.containsKey(stateKey)) {
            Logger.e(TAG, "No such state!");
            wrapperLayout.setVisibility(View.GONE);
        }else if(state.equals(FormData.FormStatus.READY)) {
            showReadyState();
        } else {
            showStateView(stateKey);
        }
    }

    @Override
    public void restoreState(Bundle inState, ChatMessage message) {
        super.restoreState(inState, message);
        // The state is stored as a serializable Integer ordinal. READ is skipped because
        // convertState would turn it into ABORTED; the current display stays.
        if (inState != null && inState.getSerializable("EXTRA_MESSAGE_STATE") != null) {
            int state = (Integer) inState.getSerializable("EXTRA_MESSAGE_STATE");
            if(state == ChatMessage2.MessageState.READ.ordinal()){
                return;
            }
            convertState(state);
            // The description is rebuilt because the message text may have just changed with the
            // state.
            setAccessibilityDescription();
        }
    }

    public void showReadyState(){
        // Ready state: full form icon with tint, status icon hidden, button shown.
        messageText.setText(stateMessages.get(FormData.FormStatus.READY.name()).text);
        formImageView.setImageDrawable(iconView.getResources().getDrawable(ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_form));
        formImageView.setColorFilter(ColorResources.getColor(iconView.getContext(), ResourceIds.ColorRes.agent_bubble_pci_form_invitation_icon_tint_color));
        iconView.setVisibility(View.GONE);
        setLoadingState(true);
    }

    /**
     * Non-ready state: form icon without status, the state's own icon beside it, and the button
     * and spinner hidden with their wrapper.
     */
    private void showStateView(String stateKey){
        messageText.setText(stateMessages.get(stateKey).text);
        formImageView.setImageDrawable(iconView.getResources().getDrawable(ResourceIds.DrawableRes.lpmessaging_ui_ic_pci_form_form_without_status));
        formImageView.setColorFilter(ColorResources.getColor(iconView.getContext(), ResourceIds.ColorRes.agent_bubble_pci_form_invitation_icon_tint_color));
        iconView.setImageDrawable(iconView.getResources().getDrawable((Integer) stateMessages.get(stateKey).iconRes));
        iconView.setVisibility(View.VISIBLE);
        wrapperLayout.setVisibility(View.GONE);
    }

}
