/*
 * Inflates the widget button layout into this RelativeLayout and wires the button so that a click
 * calls CoApp's onMaximizeView. The container itself is not clickable, and its setOnClickListener
 * is overridden to do nothing, so only the button reacts to taps.
 */
package com.evdedex.internal;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.views.WidgetButton;

/**
 * <p>Container layout holding the widget button.</p>
 * <p>Internal use only.</p>
 */
public class WidgetContainer extends RelativeLayout {
    private static final String logTag = CoAppLog.tagFor(WidgetContainer.class);

    public WidgetButton widgetButton;
    public boolean dragEnabled = false;

    public MovableTouchListener dragListener;

    public WidgetContainer(Context context) {
        super(context);

        inflate(getContext(), CoAppResources.LayoutResources.coapp_widget_button_container, this);
        // The inflated layout must hold a WidgetButton under this id; the cast and the calls below
        // depend on it.
        widgetButton = (WidgetButton) findViewById(CoAppResources.IdResources.coapp_widget_button);
        widgetButton.setContentDescription("coapp_participant");

        widgetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoApp.getInstance().onMaximizeView();
            }
        });

        // Lets child views draw beyond this container's bounds.
        setClipChildren(false);

        //--Restrict clicks to button only
        setClickable(false);
    }

    public WidgetButton getWidgetButton() {
        return widgetButton;
    }

    // Click listeners on the container itself are ignored
    @Override
    public void setOnClickListener(View.OnClickListener listener) {}
}
