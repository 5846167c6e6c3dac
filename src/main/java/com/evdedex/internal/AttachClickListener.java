/*
 * Toggles the attachment overflow menu when the attach icon is tapped. It swaps the icon and its
 * accessibility text to match, and hands the menu a close callback that restores them.
 */
package com.evdedex.internal;

import android.view.View;

final class AttachClickListener implements View.OnClickListener {

    final EnterMessageView enterMessageView;

    /**
     * Built once per listener and handed to the menu on every show, so each close restores the
     * attach icon.
     */
    private OnCloseListener closeListener = new AttachMenuCloseListener(this);

    AttachClickListener(EnterMessageView enterMessageView) {
        this.enterMessageView = enterMessageView;
    }

    @Override
    public void onClick(View v) {
        // If no menu was set through setOverflowMenu, a tap does nothing.
        if (this.enterMessageView.overflowMenu != null) {
            if (this.enterMessageView.overflowMenu.isShowing()) {
                this.enterMessageView.overflowMenu.hide();
            } else {
                if(this.enterMessageView.linkPreviewView!=null)
                    this.enterMessageView.linkPreviewView.setVisibility(View.GONE);
                this.enterMessageView.attachSwitcher.setImageResource(ResolverBase.DrawableIds.lpinfra_ui_ic_close);
                this.enterMessageView.attachSwitcher.setContentDescription(this.enterMessageView.getResources().getString(ResolverBase.StringIds.lp_accessibility_attachment_menu_button_expanded));
                this.enterMessageView.overflowMenu.show();
                // Set after show, replacing the no-op listener that setOverflowMenu installs.
                this.enterMessageView.overflowMenu.setOnCloseListener(this.closeListener);
            }
        }

    }

}
