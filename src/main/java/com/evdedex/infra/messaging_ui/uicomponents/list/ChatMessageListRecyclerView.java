/*
 * Sets up the RecyclerView for the conversation. The constructor gives it a vertical layout that
 * stacks from the end. init runs once through InitOnWindowAttach when the view reaches a window:
 * it creates the ChatListAdapter, registers it with the controller's form manager, starts a load
 * of the brand's stored messages and hands the welcome text to ConversationEvents. After init,
 * scrolling to the last row hides the indicator, a tap on the indicator scrolls there, and a new
 * connection reloads. Methods that use the adapter check it for null, so calls before init do
 * nothing.
 */
package com.evdedex.infra.messaging_ui.uicomponents.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.internal.AppResources;
import com.evdedex.internal.Callback3;
import com.evdedex.internal.ChatViewActions;
import com.evdedex.internal.ConversationController;
import com.evdedex.internal.ConversationEvents;
import com.evdedex.internal.ConversationFragment;
import com.evdedex.internal.MessageActionHandler2;
import com.evdedex.internal.MessageDao;

/**
 * The message list of the conversation screen. init connects it to the message store of the
 * brand: the adapter becomes the store's listener and the stored messages are loaded.
 */
public class ChatMessageListRecyclerView extends RecyclerView {

    /**
     * ChatListAdapter also logs its warnings under this tag.
     */
    public static final String TAG = "ChatMessageListRecyclerView";

    public ChatListAdapter adapter;
    private ConversationController controller;
    private String brandId;
    private ChatViewActions indicator;

    public ChatMessageListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short list at the bottom, next to the input.
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
    }

    public void init(ConversationController controller, String brandId, ChatViewActions indicator, MessageActionHandler2 actionHandler, ConversationFragment fragment) {
        this.controller = controller;
        this.brandId = brandId;
        this.indicator = indicator;
        adapter = new ChatListAdapter(this, brandId, indicator, actionHandler);
        setAdapter(adapter);
        addOnScrollListener(new EndScrollListener());
        // Only an indicator that is a View can take the tap; any other indicator just receives the
        // scroll calls.
        if (indicator instanceof View) {
            ((View) indicator).setOnClickListener(new IndicatorClickListener());
        }
        // Registered before loadMessages, so the listener is in place when the loaded messages are
        // reported.
        controller.formManager.setListener(adapter);
        loadMessages();
        // The brand's welcome message goes first in the list, once.
        new ConversationEvents(controller).handleWelcomeConversation(brandId, getContext().getString(AppResources.Strings.lp_first_message));
    }

    private void loadMessages() {
        new Callback3<Integer>(new MessageDao.LoadBrandMessages(controller.formManager, brandId)).execute();
    }

    /**
     * A new connection may have brought messages: the stored ones are loaded again.
     */
    public void onConnectionChanged(boolean isConnected) {
        // A disconnect changes nothing, and calls before init are ignored.
        if (isConnected && adapter != null) {
            loadMessages();
        }
    }

    /**
     * Scrolls to the newest message and moves accessibility focus to it.
     */
    public void focusLatestMessage() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = adapter.getItemCount() - 1;
        scrollToPosition(last);
        // scrollToPosition only asks for a layout, so the holder may still be null here; the focus
        // event is then not sent.
        ViewHolder holder = findViewHolderForAdapterPosition(last);
        if (holder != null) {
            holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    final class EndScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step, so onScrolledToEnd is called each time the last row is in
            // view, not just once.
            if (adapter != null && adapter.getItemCount() > 0 && adapter.positionTracker.isPositionShown(adapter.getItemCount() - 1)) {
                indicator.onScrolledToEnd();
            }
        }
    }

    final class IndicatorClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (adapter != null && adapter.getItemCount() > 0) {
                smoothScrollToPosition(adapter.getItemCount() - 1);
            }
            // Hidden at once, before the smooth scroll reaches the end, and even when the list is
            // empty.
            indicator.onScrolledToEnd();
        }
    }

    /**
     * Initializes the message list once it is attached to the window, then stops listening.
     */
    public static final class InitOnWindowAttach implements ViewTreeObserver.OnWindowAttachListener {

        final ChatMessageListRecyclerView list;
        final ConversationController controller;
        final String brandId;
        final ChatViewActions indicator;
        final MessageActionHandler2 actionHandler;
        final ConversationFragment fragment;

        public InitOnWindowAttach(ChatMessageListRecyclerView list, ConversationController controller, String brandId, ChatViewActions indicator, MessageActionHandler2 actionHandler, ConversationFragment fragment) {
            this.list = list;
            this.controller = controller;
            this.brandId = brandId;
            this.indicator = indicator;
            this.actionHandler = actionHandler;
            this.fragment = fragment;
        }

        @Override
        public void onWindowAttached() {
            // The listener removes itself after the first attach, so detaching and reattaching the
            // view does not run init again.
            list.init(controller, brandId, indicator, actionHandler, fragment);
            list.getViewTreeObserver().removeOnWindowAttachListener(this);
        }

        @Override
        public void onWindowDetached() {
        }
    }
}
