/*
 * Close callback for the attachment menu that undoes what AttachClickListener did on open: it puts
 * back the attach icon and the collapsed accessibility text, then moves focus back to the message
 * view.
 */
package com.evdedex.internal;

final class AttachMenuCloseListener implements OnCloseListener {

    final AttachClickListener attachClickListener;

    AttachMenuCloseListener(AttachClickListener attachClickListener) {
        this.attachClickListener = attachClickListener;
    }

    @Override
    public void onClose() {
        this.attachClickListener.enterMessageView.attachSwitcher.setImageResource(ResolverBase.DrawableIds.lpinfra_ui_ic_attach);
        this.attachClickListener.enterMessageView.attachSwitcher.setContentDescription(this.attachClickListener.enterMessageView.getResources().getString(ResolverBase.StringIds.lp_accessibility_attachment_menu_button_collapsed));
        this.attachClickListener.enterMessageView.requestFocus();
    }

}
