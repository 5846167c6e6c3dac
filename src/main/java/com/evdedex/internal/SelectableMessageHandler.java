package com.evdedex.internal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Manages messages that needs to be shown as selectable (text mostly)
 */
public class SelectableMessageHandler extends MessageActionHandler2 {

    static final String TAG = "ctv";

    private ActionMode actionMode;

    // Selected message texts keyed by item position
    SparseArray<String> selectedPositions = new SparseArray<>();

    /**
     * Changed only through setSelectable, so it always matches whether copy mode was requested.
     */
    boolean selectable = false;

    @Override
    public final boolean isSelectionMode() {
        return selectable;
    }

    @Override
    public final View.OnClickListener createClickListener(final int position, final ChatItemViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    // The view's selected state decides whether the item is added or removed. An
                    // empty selection leaves selection mode, which closes the copy mode.
                    holder.itemView.setSelected(!holder.itemView.isSelected());
                    final boolean added = holder.itemView.isSelected();
                    final String msg = holder.getText();
                    if (added) {
                        selectedPositions.put(position, msg);
                        "Adding position : ".concat(String.valueOf(position));
                        Logger.log(TAG);
                    } else {
                        selectedPositions.delete(position);
                        "Removing position : ".concat(String.valueOf(position));
                        Logger.log(TAG);
                    }
                    if (selectedPositions.size() == 0) {
                        setSelectable(false);
                    }
                }
            }
        };
    }

    @Override
    public final View.OnLongClickListener createLongClickListener(final int position, final ChatItemViewHolder holder) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In selection mode the press is left unconsumed, so the release is handled as a
                // normal click that toggles the item.
                if (!selectable) {
                    setSelectable(true);
                    holder.itemView.setSelected(true);

                    // add the txt to be able to copy it
                    String msg = holder.getText();
                    selectedPositions.put(position, msg);
                    "Adding position : ".concat(String.valueOf(position));
                    Logger.log(TAG);

                    if (selectedPositions.size() == 0) {
                        setSelectable(false);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    @Override
    public final void unbindItem(RecyclerView.ViewHolder holder) {
        // Only long click is disabled here. The click listeners stay attached.
        holder.itemView.setLongClickable(false);
    }

    @Override
    public final void bindItem(final int position, final ChatItemViewHolder holder) {
        // A recycled view shows the highlight of the position it is now bound to, not its previous
        // one.
        holder.itemView.setSelected(selectedPositions.get(position) != null);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectable) {
                    setSelectable(true);
                    holder.itemView.setSelected(true);

                    // add the txt to be able to copy it
                    String msg = holder.getText();
                    selectedPositions.put(position, msg);
                    "Adding position : ".concat(String.valueOf(position));
                    Logger.log(TAG);

                    if (selectedPositions.size() == 0) {
                        setSelectable(false);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };

        // The item view and clickTarget share the same listeners, so pressing either behaves the
        // same.
        holder.itemView.setLongClickable(true);
        holder.itemView.setOnLongClickListener(longClickListener);
        holder.clickTarget.setOnLongClickListener(longClickListener);

        View.OnClickListener clicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    holder.itemView.setSelected(!holder.itemView.isSelected());
                    final boolean added = holder.itemView.isSelected();
                    final String msg = holder.getText();
                    if (added) {
                        selectedPositions.put(position, msg);
                        "Adding position : ".concat(String.valueOf(position));
                        Logger.log(TAG);
                    } else {
                        selectedPositions.delete(position);
                        "Removing position : ".concat(String.valueOf(position));
                        Logger.log(TAG);
                    }
                    if (selectedPositions.size() == 0) {
                        setSelectable(false);
                    }
                }
            }
        };
        /**
         * Make whole part clickable
         */
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(clicklistener);
        holder.clickTarget.setOnClickListener(clicklistener);
    }

    /**
     * Action callback that handles copy action when messages needs to be copied
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        /**
         * Indicated when the menu needs to be inflated (show copy menu)
         * @param mode Action mode
         * @param menu {@link Menu} to inflate
         * @return True if selectable otherwise false
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            if (selectable) {
                actionMode = mode;
                // Needs activityProvider to be set already. The mode is created only while
                // selectable is true.
                activityProvider.getActivity().getMenuInflater().inflate(ResourceIds.MenuRes.lpmessaging_ui_item_copy_menu, menu);
                return true;
            }
            return false;
        }

        /**
         * Used when user wants to execute an action from the copy menu
         * @param mode Action mode
         * @param item Item to execute action on
         * @return True to consume the event
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Logger.log(TAG, "Copying text");

            StringBuilder sb = new StringBuilder();
            // SparseArray keys iterate in ascending order, so text is copied in position order,
            // not selection order. Entries are joined with newlines, with no trailing one.
            for (int i = 0; i < selectedPositions.size(); i++) {
                new StringBuilder("mSelectedPositions.keyAt(i) = ").append(selectedPositions.keyAt(i));
                Logger.log(TAG);
                sb.append(selectedPositions.get(selectedPositions.keyAt(i)));
                if (i < selectedPositions.size() - 1) {
                    sb.append('\n');
                }
            }
            String textCopied = sb.toString();

            // The application context's clipboard is used. The clip label is empty.
            ClipboardManager clipboard = (ClipboardManager) SdkCore.instance.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", textCopied);
            clipboard.setPrimaryClip(clip);

            // Finishing triggers onDestroyActionMode, which clears the selection.
            mode.finish();
            return true;
        }

        /**
         * Nothing to update when the action mode is prepared
         * @param actionMode Action mode
         * @param menu {@link Menu}
         * @return False to indicate items did not change
         */
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        /**
         * Action ended so whole selection mode needs to be closed.
         * @param mode Action Mode
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, whether by copy, back, or setSelectable(false). It
            // resets all state so the next long press starts fresh. selectionListener must be set.
            selectedPositions.clear();
            setSelectable(false);
            selectionListener.onSelectionEnded();
            actionMode = null;
        }
    };

    /**
     * Changes selectable mode depending on the parameter value.
     *
     * @param selectable If true messages can be selected (will show copy action) if false will hide copy action
     */
    private void setSelectable(boolean selectable) {
        // Repeated calls with the same value do nothing, so a second action mode is never started.
        if (this.selectable == selectable) {
            return;
        }

        // Set before startActionMode, because onCreateActionMode accepts the mode only when
        // selectable is already true.
        this.selectable = selectable;
        if (this.selectable) {
            activityProvider.getActivity().startActionMode(actionModeCallback);
        } else if (actionMode != null) {
            actionMode.finish();
        }
        "set Selectable : ".concat(String.valueOf(selectable));
        Logger.log(TAG);
    }



}
