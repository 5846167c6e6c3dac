/*
 * Gives each bound chat item a long-press context menu with one copy entry, which puts the item's
 * text on the clipboard as plain text. Selection mode is never entered. No click listener is
 * created, and the long-click listener returns false, so it never consumes the long press.
 */
package com.evdedex.internal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Managers messages which will have context menu for them. In most cases this will be only data messages.
 */
public final class ContextMenuMessageHandler extends MessageActionHandler2 {

    /**
     * Used when user clicks at copy action
     */
    final class CopyMenuItemListener implements MenuItem.OnMenuItemClickListener {

        /**
         * The holder whose text is copied; it is kept apart from the MenuItem parameter of the
         * same name, so this.item is the holder.
         */
        private ChatItemViewHolder item;

        CopyMenuItemListener(ChatItemViewHolder item) {
            this.item = item;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The clipboard comes from the SDK-wide application context, not from the clicked
            // view's context.
            ClipboardManager clipboard = (ClipboardManager) SdkCore.instance.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is read from the holder when the copy item is clicked, not when the menu is
            // built; the clip label is empty.
            ClipData clip = ClipData.newPlainText("", this.item.getText());
            //noinspection deprecation
            clipboard.setPrimaryClip(clip);
            // Returning true reports the menu click as handled.
            return true;
        }
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public void bindItem(int position, final ChatItemViewHolder item) {
        // The menu is built each time it opens, so every opening adds exactly one copy item bound
        // to this holder.
        item.itemView.setOnCreateContextMenuListener(
                new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuItem copyItem = menu.add(ResourceIds.StringRes.lp_menu_copy);
                        copyItem.setOnMenuItemClickListener(new CopyMenuItemListener(item));
                    }
                }
        );
    }

    @Override
    public void unbindItem(RecyclerView.ViewHolder holder) {
        // do nothing
    }

    @Override
    public View.OnLongClickListener createLongClickListener(final int position, final ChatItemViewHolder holder) {

        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so other handling of the
                // event, such as the context menu registered above, can still run.
                return false;
            }
        };
    }

    @Override
    public View.OnClickListener createClickListener(int position, ChatItemViewHolder holder) {

        // Null means this handler sets no click behavior for the item.
        return null;
    }



}
