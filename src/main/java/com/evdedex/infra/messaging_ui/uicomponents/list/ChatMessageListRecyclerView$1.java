package com.evdedex.infra.messaging_ui.uicomponents.list;

import android.view.ViewTreeObserver;

import com.evdedex.internal.ChatViewActions;
import com.evdedex.internal.ConversationController;
import com.evdedex.internal.ConversationFragment;
import com.evdedex.internal.MessageActionHandler2;

/**
 * Initializes the message list once it is attached to the window, then stops listening.
 */
public final class ChatMessageListRecyclerView$1 implements ViewTreeObserver.OnWindowAttachListener {

    final ChatMessageListRecyclerView list;
    final ConversationController controller;
    final String brandId;
    final ChatViewActions indicator;
    final MessageActionHandler2 actionHandler;
    final ConversationFragment fragment;

    public ChatMessageListRecyclerView$1(ChatMessageListRecyclerView list, ConversationController controller, String brandId, ChatViewActions indicator, MessageActionHandler2 actionHandler, ConversationFragment fragment) {
        this.list = list;
        this.controller = controller;
        this.brandId = brandId;
        this.indicator = indicator;
        this.actionHandler = actionHandler;
        this.fragment = fragment;
    }

    @Override
    public void onWindowAttached() {
        list.init(controller, brandId, indicator, actionHandler, fragment);
        list.getViewTreeObserver().removeOnWindowAttachListener(this);
    }

    @Override
    public void onWindowDetached() {
    }
}
