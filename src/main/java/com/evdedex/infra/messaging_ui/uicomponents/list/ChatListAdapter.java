/*
 * Keeps an in-memory list of ChatItem rows sorted by message timestamp and feeds it to the
 * RecyclerView. Store callbacks are wrapped in runnables that change the rows on the main thread.
 * Whole loads replace the rows of the loaded conversations, or every row after onReset. Single
 * messages are merged by local id or event id or inserted in time order, and removed conversations
 * drop their rows. The same items list is given to the PositionTracker, which decides after an
 * insert whether the list follows the end or the indicator is told how many rows lie below.
 */
package com.evdedex.infra.messaging_ui.uicomponents.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.internal.AgentBubbleHolder;
import com.evdedex.internal.BaseMessageHolder;
import com.evdedex.internal.BrandBubbleViewHolder;
import com.evdedex.internal.BubbleContent;
import com.evdedex.internal.ChatItem;
import com.evdedex.internal.ChatItemViewHolder;
import com.evdedex.internal.ChatMessage2;
import com.evdedex.internal.ChatViewActions;
import com.evdedex.internal.EventMetadata;
import com.evdedex.internal.FormHolder;
import com.evdedex.internal.ImageMessageViewHolder;
import com.evdedex.internal.JsonActionHandler;
import com.evdedex.internal.LinkPreviewHolder;
import com.evdedex.internal.LinkPreviewViewHolder;
import com.evdedex.internal.MessageActionHandler2;
import com.evdedex.internal.Logger;
import com.evdedex.internal.MessageDao;
import com.evdedex.internal.MessageEventType;
import com.evdedex.internal.MessageStateViewHolder;
import com.evdedex.internal.PlainTextViewHolder;
import com.evdedex.internal.PositionTracker;
import com.evdedex.internal.R;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.SecureFormViewHolder;
import com.evdedex.internal.StatusUpdateCommand;
import com.evdedex.internal.StructuredContentHolder;
import com.evdedex.internal.StructuredContentRenderer;
import com.evdedex.internal.SystemBubbleViewHolder;
import com.evdedex.internal.SystemMessageViewHolder;
import com.evdedex.internal.UnreadIndicatorViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Date;

/**
 * Rows of the message list: the stored messages of the shown brand in time order, one view type
 * per message type. It listens to the message store (calls arrive on background threads and are
 * moved to the main thread), and binds each row through the row's restoreState with a bundle of
 * EXTRA_* values built from the stored message.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatItemViewHolder> implements MessageDao.MessageListener {

    private final RecyclerView list;
    private final String brandId;
    private final ChatViewActions indicator;
    private final MessageActionHandler2 actionHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed by the runnables on the main thread; the position tracker holds this same list
     * object, so it sees every change.
     */
    final ArrayList<ChatItem> items = new ArrayList<>();
    public final PositionTracker positionTracker;
    /**
     * TRUE only while onReset runs its load on the current thread; a load reported on that thread
     * during the call is treated as a full reload.
     */
    private final ThreadLocal<Boolean> reloading = new ThreadLocal<>();

    public ChatListAdapter(RecyclerView list, String brandId, ChatViewActions indicator, MessageActionHandler2 actionHandler) {
        this.list = list;
        this.brandId = brandId;
        this.indicator = indicator;
        this.actionHandler = actionHandler;
        this.positionTracker = new PositionTracker(list, items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the message type, which onCreateViewHolder maps back
        // with values(), so each type gets its own pool of recycled holders.
        return items.get(position).message.messageType.ordinal();
    }

    @Override
    public ChatItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessage2.MessageType type = ChatMessage2.MessageType.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case AGENT:
                return new AgentBubbleHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_bubble_layout, parent, false));
            case AGENT_URL:
                return new LinkPreviewHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_link_preview_layout, parent, false), actionHandler);
            case AGENT_FORM:
                return new FormHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_form_layout, parent, false), brandId);
            case AGENT_STRUCTURED_CONTENT:
                return new StructuredContentHolder(inflater.inflate(R.layout.lpmessaging_ui_agent_structured_content_layout, parent, false), null);
            case BRAND:
                return new BrandBubbleViewHolder(inflater.inflate(R.layout.lpmessaging_ui_brand_bubble_layout, parent, false));
            // Masked and plain variants share a holder class and layout, and the type passed in
            // tells them apart.
            case CONSUMER_IMAGE:
            case CONSUMER_IMAGE_MASKED:
                return new ImageMessageViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_image_layout, parent, false), type);
            case CONSUMER_URL:
            case CONSUMER_URL_MASKED:
                return new LinkPreviewViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_link_preview_layout, parent, false), type, actionHandler);
            case CONSUMER_FORM:
                return new SecureFormViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_bubble_layout, parent, false), type);
            case CONSUMER:
            case CONSUMER_MASKED:
                return new MessageStateViewHolder(inflater.inflate(R.layout.lpmessaging_ui_consumer_bubble_layout, parent, false), type);
            case CONTROLLER_SYSTEM:
                return new SystemBubbleViewHolder(inflater.inflate(R.layout.lpmessaging_ui_system_message_layout, parent, false));
            case UNREAD_INDICATOR:
                return new UnreadIndicatorViewHolder(inflater.inflate(R.layout.lpmessaging_ui_system_message_layout, parent, false));
            case LOADING:
                return new PlainTextViewHolder(inflater.inflate(R.layout.lpmessaging_ui_system_message_layout, parent, false));
            // Every type not listed above falls back to the plain system message row.
            default:
                return new SystemMessageViewHolder(inflater.inflate(R.layout.lpmessaging_ui_system_message_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ChatItemViewHolder holder, int position) {
        ChatItem item = items.get(position);
        ChatMessage2 message = item.message;
        holder.clearState();
        // A structured-content row shows its rendered elements, not the JSON it is stored as.
        String text = message.text == null ? "" : (holder instanceof StructuredContentHolder ? message.getFullText() : message.text);

        // The text first, then the rest through the state bundle.
        if (holder instanceof MessageStateViewHolder) {
            ((MessageStateViewHolder) holder).setMessageText(text, true);
        } else if (holder instanceof BaseMessageHolder) {
            ((BaseMessageHolder) holder).setMessageText(text);
        } else {
            holder.setTextWithLinks(text);
        }
        // Image rows bind their file only when the item carries file info, and the row id is set
        // on the holder before bindImage runs.
        if (holder instanceof ImageMessageViewHolder && item.fileInfo != null) {
            ImageMessageViewHolder imageHolder = (ImageMessageViewHolder) holder;
            imageHolder.fileRowId = item.fileInfo.rowId;
            imageHolder.bindImage(item.fileInfo.localUrl, item.fileInfo.preview, item.fileInfo.loadStatus);
        }
        // Structured content is parsed and rendered again on every bind, since a recycled holder
        // may have shown another message.
        if (holder instanceof StructuredContentHolder) {
            renderStructuredContent((StructuredContentHolder) holder, message);
        }
        if (holder instanceof SystemBubbleViewHolder) {
            ((SystemBubbleViewHolder) holder).setServerSequence(message.serverSequence);
        }
        // Called after the text and content are set, so values from the bundle are applied last.
        holder.restoreState(stateOf(holder, item), message);
        // Structured-content rows get no avatar here, even when they are also agent bubbles.
        if (holder instanceof AgentBubbleHolder && !(holder instanceof StructuredContentHolder)) {
            ((AgentBubbleHolder) holder).setAvatar(item.profileImage);
        }
        holder.updateDescription();
        // The action handler gets the position only after the row is fully bound; onViewRecycled
        // undoes this.
        actionHandler.bindItem(position, holder);
    }

    @Override
    public void onViewRecycled(ChatItemViewHolder holder) {
        // Paired with bindItem in onBindViewHolder, so the handler lets go of the holder before it
        // returns to the pool.
        actionHandler.unbindItem(holder);
        if (holder instanceof BaseMessageHolder) {
            ((BaseMessageHolder) holder).recycle();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Builds the element tree from the stored JSON and renders it into the row's container. The
     * metadata of a clicked element goes to the agent as an ACTION status of this message.
     */
    private void renderStructuredContent(StructuredContentHolder holder, final ChatMessage2 message) {
        // Old elements are removed first, so a rebind never stacks a second rendering and a parse
        // failure leaves the container empty.
        holder.structuredContainer.removeAllViews();
        try {
            holder.chatItem = BubbleContent.createElement(new JSONObject(message.text));
        } catch (JSONException e) {
            Logger.warn(ChatMessageListRecyclerView.TAG, "Can't read structured content: " + e.getMessage());
            // Cleared so the holder keeps no element tree from the row it showed before.
            holder.chatItem = null;
            return;
        }
        // A new sender on each bind ties clicks to this message's conversation id and server
        // sequence.
        holder.messageSource = new MetadataSender(message);
        // When createElement gives null, the container stays empty, but the sender is still set.
        if (holder.chatItem != null) {
            holder.chatItem.accept(new StructuredContentRenderer(list.getContext(), brandId, holder.structuredContainer, holder.messageSource));
        }
    }

    final class MetadataSender implements JsonActionHandler {
        private final ChatMessage2 message;

        MetadataSender(ChatMessage2 message) {
            this.message = message;
        }

        @Override
        public void handle(JSONArray metadata) {
            // The socket URL is looked up at click time, not at bind time, so the brand's current
            // URL is used.
            String socketUrl = SdkHolder.getInstance().getController().brandRegistry.getSocketUrl(brandId);
            // The status targets the message the element belongs to, and the clicked metadata
            // rides along as event metadata.
            new StatusUpdateCommand(socketUrl, brandId, message.conversationId, message.serverSequence,
                    MessageEventType.ACTION, new EventMetadata(metadata)).execute();
        }
    }

    private Bundle stateOf(ChatItemViewHolder holder, ChatItem item) {
        ChatMessage2 message = item.message;
        Bundle state = new Bundle();
        // One time gives two strings: the short time for the bubble, and the date format followed
        // by it for the spoken text. On a 12-hour device the short part reads like 2:05 PM.
        Date time = new Date(message.timestamp);
        String shown = DateFormat.getTimeFormat(list.getContext()).format(time);
        state.putString("EXTRA_MESSAGE_TIMESTAMP", shown);
        state.putString("EXTRA_SPOKEN_TIMESTAMP", DateFormat.getDateFormat(list.getContext()).format(time) + " " + shown);
        // The form bubble derives its own state from the stored form.
        if (message.messageState != null && !(holder instanceof FormHolder)) {
            // Stored as the enum ordinal, the number that values() maps back.
            state.putInt("EXTRA_MESSAGE_STATE", message.messageState.ordinal());
        }
        // A null or empty avatar is left out rather than stored as empty.
        if (!TextUtils.isEmpty(item.profileImage)) {
            state.putString("EXTRA_AGENT_AVATAR", item.profileImage);
        }
        // Only the unread indicator passes its text through the bundle; other rows got theirs from
        // the setters in onBindViewHolder.
        if (message.messageType == ChatMessage2.MessageType.UNREAD_INDICATOR) {
            state.putString("EXTRA_MESSAGE_TEXT", message.text);
        }
        // Always present, even for rows without a server sequence.
        state.putLong("EXTRA_SERVER_SEQUENCE", message.serverSequence);
        return state;
    }

    /**
     * Scans from the top and returns the first row matching either way: equal local ids when the
     * item's local id is positive, or equal event ids when its event id is non-empty. With local
     * id 0 and an empty event id, it returns -1.
     */
    private int indexOf(ChatItem item) {
        for (int i = 0; i < items.size(); i++) {
            ChatMessage2 other = items.get(i).message;
            if (item.message.localId > 0 && other.localId == item.message.localId) {
                return i;
            }
            if (!TextUtils.isEmpty(item.message.eventId) && TextUtils.equals(other.eventId, item.message.eventId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty list counts as being at the end, so the first message follows the end instead of
     * raising the badge.
     */
    private boolean atEnd() {
        return items.isEmpty() || positionTracker.isPositionShown(items.size() - 1);
    }

    /**
     * On the main thread the work runs at once; from other threads it is queued in call order on
     * the main looper.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    final void add(ChatItem item) {
        int index = indexOf(item);
        // A known message replaces the row's message in place, and file info is replaced only when
        // the new item has some, so an update without it keeps the image.
        if (index >= 0) {
            ChatItem current = items.get(index);
            current.message = item.message;
            if (item.fileInfo != null) {
                current.fileInfo = item.fileInfo;
            }
            notifyItemChanged(index);
            return;
        }
        // Read before inserting, so it tells whether the last row was in view before the new one
        // arrived.
        boolean wasAtEnd = atEnd();
        int position = items.size();
        // Walks back past newer rows, and equal timestamps land after the existing ones.
        // Timestamps 10, 20, 30 with a new 25 give position 2, between 20 and 30.
        while (position > 0 && items.get(position - 1).message.timestamp > item.message.timestamp) {
            position--;
        }
        items.add(position, item);
        notifyItemInserted(position);
        if (wasAtEnd) {
            positionTracker.timer.start();
        } else {
            // Counts the new row and every row after it: inserting at 2 into what are now 4 rows
            // gives 2.
            indicator.onNewMessagesBelow(items.size() - position);
        }
    }

    @Override
    public void onMessagesLoaded(final ArrayList<ChatItem> loaded) {
        // The thread-local is read here, on the calling thread, because the main thread has its
        // own empty copy; the runnable keeps the answer.
        runOnMain(new LoadedRunnable(loaded, Boolean.TRUE.equals(reloading.get())));
    }

    @Override
    public void onMessageAdded(final ChatItem item) {
        runOnMain(new AddRunnable(item, true));
    }

    @Override
    public void onMessageUpdated(final ChatItem item) {
        // An update reaches add only when the row already exists, as checked on the main thread.
        runOnMain(new AddRunnable(item, false));
    }

    @Override
    public void onReset() {
        // The store changed (states, sequences, files, cleared history): every message of the
        // brand is loaded again, on this background thread, and replaces the list.
        reloading.set(Boolean.TRUE);
        try {
            // Runs synchronously on the caller's thread.
            new MessageDao.LoadBrandMessages(SdkHolder.getInstance().getController().formManager, brandId).call();
        } finally {
            // The finally block clears the flag even if the load throws, so later loads on this
            // thread are not taken as full reloads.
            reloading.remove();
        }
    }

    @Override
    public void onConversationRemoved(final String conversationId) {
        runOnMain(new RemoveRunnable(conversationId));
    }

    @Override
    public void onTimeRangeFetched(long startTime, long endTime) {
    }

    @Override
    public void onTimeRangeLoaded(long startTime, long endTime) {
    }

    @Override
    public void onConversationOpened() {
    }

    @Override
    public void onConversationClosed() {
    }

    final class LoadedRunnable implements Runnable {
        private final ArrayList<ChatItem> loaded;
        private final boolean all;

        LoadedRunnable(ArrayList<ChatItem> loaded, boolean all) {
            this.loaded = loaded;
            this.all = all;
        }

        @Override
        public void run() {
            // A reload replaces the whole list. Other loads bring whole conversations (one
            // refreshed, or the brand's at start): their rows are replaced, others stay.
            HashSet<String> conversations = new HashSet<>();
            for (ChatItem item : loaded) {
                conversations.add(item.message.conversationId);
            }
            // Walks backwards so a removal never shifts rows still to be visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (all || conversations.contains(items.get(i).message.conversationId)) {
                    items.remove(i);
                }
            }
            items.addAll(loaded);
            // Sorting puts kept and loaded rows back in time order, since they may interleave;
            // Collections.sort is stable, so equal timestamps keep their relative order.
            Collections.sort(items, new TimeOrder());
            // A full refresh, since rows may have moved anywhere.
            notifyDataSetChanged();
            if (!items.isEmpty()) {
                // Every load jumps to the newest row, wherever the user had scrolled.
                list.scrollToPosition(items.size() - 1);
            }
        }
    }

    static final class TimeOrder implements Comparator<ChatItem> {
        @Override
        public int compare(ChatItem first, ChatItem second) {
            // Ascending by timestamp; Long.compare avoids the overflow of subtracting two longs.
            return Long.compare(first.message.timestamp, second.message.timestamp);
        }
    }

    final class AddRunnable implements Runnable {
        private final ChatItem item;
        private final boolean insert;

        AddRunnable(ChatItem item, boolean insert) {
            this.item = item;
            this.insert = insert;
        }

        @Override
        public void run() {
            // An update of a message not in the list is ignored.
            if (insert || indexOf(item) >= 0) {
                add(item);
            }
        }
    }

    final class RemoveRunnable implements Runnable {
        private final String conversationId;

        RemoveRunnable(String conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        public void run() {
            // Backwards for the same reason as in LoadedRunnable.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(items.get(i).message.conversationId, conversationId)) {
                    items.remove(i);
                }
            }
            // Notified even when no row matched.
            notifyDataSetChanged();
        }
    }
}
