/*
 * Horizontal bar of two buttons whose clicks go to a Listener; one ItemClickListener class serves
 * both, and its flag chooses gallery or camera. As an OverflowMenu it is shown and hidden through
 * visibility alone. Showing notifies no one, and only a hide that actually hides the menu notifies
 * the close listener.
 */
package com.evdedex.infra.messaging_ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdedex.internal.OnCloseListener;
import com.evdedex.internal.OverflowMenu;
import com.evdedex.internal.R;

/**
 * Attachment menu opened from the input bar's attach button: gallery or camera. Hiding it tells
 * the close listener, which puts the attach icon back.
 */
public class AttachmentMenu extends LinearLayout implements OverflowMenu {

    public interface Listener {
        void onGallerySelected();

        void onCameraSelected();
    }

    private Listener listener;
    private OnCloseListener closeListener;

    public AttachmentMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFF5F5F5);
        Button gallery = new Button(context);
        gallery.setText(R.string.lp_attachment_gallery);
        gallery.setOnClickListener(new ItemClickListener(true));
        Button camera = new Button(context);
        camera.setText(R.string.lp_attachment_camera);
        camera.setOnClickListener(new ItemClickListener(false));
        // Zero width with equal weights gives each button half the bar.
        addView(gallery, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(camera, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Checked first so a second hide does not call onClose again; the test is against GONE, so
        // an INVISIBLE menu, which isShowing reports as not showing, is still hidden and still
        // notifies.
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    final class ItemClickListener implements View.OnClickListener {
        private final boolean gallery;

        ItemClickListener(boolean gallery) {
            this.gallery = gallery;
        }

        @Override
        public void onClick(View v) {
            // Clicks before setListener, or after it was set to null, do nothing.
            if (listener == null) {
                return;
            }
            if (gallery) {
                listener.onGallerySelected();
            } else {
                listener.onCameraSelected();
            }
        }
    }
}
