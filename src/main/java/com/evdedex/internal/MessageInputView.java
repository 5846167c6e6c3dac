/*
 * Turns edits of the input field into typing-state updates and sends finished text, plain or with
 * a link preview, for the brand supplied by brandIdProvider. Both send paths get the shared
 * controller from SdkHolder and stop when canSend fails. They clear the field only after the
 * message has been handed off, so a refused message stays in the field.
 */
package com.evdedex.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The input bar of the conversation screen (lpui_enter): sends the typed text, with its link
 * preview when one was found, through the conversation controller of the shown brand, and tells
 * the agent side whether the consumer is typing.
 */
public class MessageInputView extends EnterMessageView {

    /**
     * Last state reported. It starts as ACTIVE, so the first non-blank text reports COMPOSING.
     */
    private ChatState typingState = ChatState.ACTIVE;

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String brandId() {
        return brandIdProvider == null ? null : brandIdProvider.getBrandId();
    }

    /**
     * False (with the no-network toast) while the brand is not connected.
     */
    private boolean canSend(ConversationController controller, String brandId) {
        if (brandId == null || !controller.brandStore.isConnected(brandId)) {
            showNoNetworkToast();
            return false;
        }
        return true;
    }

    /**
     * Nothing is done before a change; the typing state is worked out after it, in onTextChanged.
     */
    @Override
    protected void onBeforeTextChanged() {
    }

    @Override
    protected void onTextChanged(String text) {
        String brandId = brandId();
        // Whitespace-only text counts as empty, so "  " gives ACTIVE.
        ChatState state = TextUtils.isEmpty(text.trim()) ? ChatState.ACTIVE : ChatState.COMPOSING;
        // Only a change is reported: typing "a" then "ab" sends COMPOSING once. With no brand or
        // with disabled input, typingState is left as is, so the next change is still compared
        // with the last state actually sent.
        if (brandId == null || state == typingState || !inputEnabled) {
            return;
        }
        typingState = state;
        SdkHolder.getInstance().getController().onResult(brandId, brandId, state);
    }

    @Override
    protected void sendMessage(String message) {
        ConversationController controller = SdkHolder.getInstance().getController();
        String brandId = brandId();
        if (!canSend(controller, brandId)) {
            return;
        }
        controller.runTask(brandId, brandId, message);
        clearMessage();
    }

    @Override
    protected void sendMessageWithPreview(String message, String url, String title, String image, String description, String mediaUrl) {
        ConversationController controller = SdkHolder.getInstance().getController();
        String brandId = brandId();
        if (!canSend(controller, brandId)) {
            return;
        }
        new UrlMessageTask(controller, brandId, brandId, controller.getCacheEntry(brandId, message), url, title, description, image, mediaUrl).execute();
        clearMessage();
    }
}
