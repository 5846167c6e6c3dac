/*
 * Menu popup whose dropdown list reports which menu item the pointer hovers over and lets arrow
 * keys open and close submenus. The popup builds a HoverListView, registers itself as that list's
 * hover listener, and forwards each enter and exit to an optional outside hoverListener. It also
 * reaches PopupWindow's hidden setTouchModal through reflection, looked up once when the class
 * loads.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.MenuItemHoverListener;

import java.lang.reflect.Method;

public final class HoverMenuPopup extends MenuPopupBase implements MenuItemHoverListener {
    /**
     * Null when the lookup fails, which turns setTouchModal into a no-op.
     */
    private static Method setTouchModalMethod;
    public MenuItemHoverListener hoverListener;

    public static final class HoverListView extends DropDownListView {
        final int collapseKey;
        final int expandKey;
        private MenuItemHoverListener listener;
        private MenuItem hoveredItem;

        public HoverListView(Context context, boolean hijackFocus) {
            super(context, hijackFocus);
            Configuration config = context.getResources().getConfiguration();
            // in right-to-left layouts the arrow keys for opening and closing submenus are swapped
            if (Build.VERSION.SDK_INT < 17 || 1 != config.getLayoutDirection()) {
                this.expandKey = 22;
                this.collapseKey = 21;
                return;
            }
            this.expandKey = 21;
            this.collapseKey = 22;
        }

        public final void setHoverListener(MenuItemHoverListener listener) {
            this.listener = listener;
        }

        @Override
        public final boolean onKeyDown(int keyCode, KeyEvent event) {
            // The expand key on a selected row always consumes the event but clicks through only
            // when the item is enabled and has a submenu; the collapse key clears the selection
            // and closes the adapter's menu; any other key, or no selected row, goes to the
            // default handling.
            ListMenuItemView selectedItem = (ListMenuItemView) getSelectedView();
            if (selectedItem == null || keyCode != this.expandKey) {
                if (selectedItem == null || keyCode != this.collapseKey) {
                    return super.onKeyDown(keyCode, event);
                }
                setSelection(-1);
                MenuAdapter adapter = (MenuAdapter) getAdapter();
                adapter.getAdapterMenu().close(false);
                return true;
            }
            if (selectedItem.isEnabled() && selectedItem.getItemData().hasSubMenu()) {
                performItemClick(selectedItem, getSelectedItemPosition(), getSelectedItemId());
            }
            return true;
        }

        @Override
        public final boolean onHoverEvent(MotionEvent event) {
            int position;
            MenuItemImpl menuItem = null;
            if (this.listener != null) {
                ListAdapter adapter = getAdapter();
                int headersCount = 0;
                MenuAdapter menuAdapter = null;
                // With header views the list adapter wraps the MenuAdapter, so list positions are
                // shifted by the header count before menu items are looked up.
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                    headersCount = headerAdapter.getHeadersCount();
                    menuAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
                } else {
                    menuAdapter = (MenuAdapter) adapter;
                }
                // No item is hovered for action code 10, a point outside any row, a header row, or
                // a position past the menu's items; for example, with one header, list position 3
                // maps to menu item 2.
                if (event.getAction() == 10 || (position = pointToPosition((int) event.getX(), (int) event.getY())) == -1 || (position -= headersCount) < 0 || position >= menuAdapter.getCount()) {
                    menuItem = null;
                } else {
                    menuItem = menuAdapter.getItem(position);
                }
                MenuItem oldMenuItem = this.hoveredItem;
                // Callbacks fire only on a change: exit for the old item first, then enter for the
                // new one, with either call skipped when its item is null.
                if (oldMenuItem != menuItem) {
                    MenuBuilder menu = menuAdapter.getAdapterMenu();
                    if (oldMenuItem != null) {
                        this.listener.onItemHoverExit(menu, oldMenuItem);
                    }
                    this.hoveredItem = menuItem;
                    if (menuItem != null) {
                        this.listener.onItemHoverEnter(menu, menuItem);
                    }
                }
            }
            // Always defers to the base handler so normal hover behaviour still runs.
            return super.onHoverEvent(event);
        }
    }

    static {
        try {
            HoverMenuPopup.setTouchModalMethod = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
        } catch (NoSuchMethodException e) {
        }
    }

    public HoverMenuPopup(Context context, int menuMaxWidth, int popupStyleAttr) {
        super(context, null, menuMaxWidth, popupStyleAttr);
    }

    @Override
    final DropDownListView createDropDownListView(Context context, boolean hijackFocus) {
        // Registering this popup as the list's listener routes hover changes through
        // onItemHoverEnter and onItemHoverExit below.
        HoverListView listView = new HoverListView(context, hijackFocus);
        listView.setHoverListener(this);
        return listView;
    }

    public final void clearEnterTransition() {
        // PopupWindow gained enter transitions in API 23, so older versions keep their default
        // animation.
        if (Build.VERSION.SDK_INT >= 23) {
            this.popupWindow.setEnterTransition(null);
        }
    }

    public final void setTouchModal() {
        if (HoverMenuPopup.setTouchModalMethod != null) {
            try {
                // Passes false; any failure from the reflective call is swallowed and leaves the
                // popup unchanged.
                HoverMenuPopup.setTouchModalMethod.invoke(this.popupWindow, new Object[]{Boolean.FALSE});
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onItemHoverEnter(MenuBuilder root, MenuItem item) {
        // Hover events are dropped while no outside listener is set.
        if (this.hoverListener != null) {
            this.hoverListener.onItemHoverEnter(root, item);
        }
    }

    @Override
    public final void onItemHoverExit(MenuBuilder root, MenuItem item) {
        if (this.hoverListener != null) {
            this.hoverListener.onItemHoverExit(root, item);
        }
    }
}
