package com.evdedex.internal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract mechanism for managing back-to callbacks from Message view holders. Idea is that
 * actions can be defines outside a specific message view holder, therefore this class works as
 * an independent mechanism.
 */
public abstract class MessageActionHandler2 {

    /**
     * Set through setActivityProvider. Subclasses need it before showing any menu or action mode.
     */
    protected ActivityProvider activityProvider;

    /**
     * Set through setSelectionListener. It is told when a selection session ends.
     */
    protected SelectionListener selectionListener;

    /**
     * Package-private, so only classes in this package can extend the handler.
     */
    MessageActionHandler2() {

    }

    /**
     * Injects activityProvider implementation to the handler.
     * @param activityProvider Activity provider
     */
    public final void setActivityProvider(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    /**
     * Injects selection listener to the action handler
     * @param selectionListener Selection listener
     */
    public final void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Called when an item needs to be bound. Here message selection actions are all handled.
     * @param position Position in items list
     * @param holder   Item view holder
     */
    public abstract void bindItem(int position, ChatItemViewHolder holder);

    /**
     * Called when an item is unbound.
     */
    public abstract void unbindItem(RecyclerView.ViewHolder holder);

    /**
     * Returns true if the messages are selectable
     */
    public abstract boolean isSelectionMode();

    /**
     * Creates and registers to the view holder long click callback.
     * @param position Position in items list
     * @param holder   Item view holder
     * @return LongClick callback
     */
    public abstract View.OnLongClickListener createLongClickListener(int position, ChatItemViewHolder holder);

    /**
     * Creates the click callback for the view holder
     * @param position Position in items list
     * @param holder item view holder
     * @return Click callback, may be null
     */
    public abstract View.OnClickListener createClickListener(int position, ChatItemViewHolder holder);


}
