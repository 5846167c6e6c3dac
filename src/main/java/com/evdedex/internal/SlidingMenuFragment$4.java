package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;

public final class SlidingMenuFragment$4 implements View.OnClickListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$4(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method executed when the view is clicked
     *
     * @param v Clicked view
     */
    @Override
    public final void onClick( View v ) {
        // Clicks while EXPANDED or ANCHORED do nothing. Otherwise an anchor point below 1.0
        // anchors the panel, and 1.0 or more expands it.
        if( owner.panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || owner.panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ) {
        } else {
            if (owner.panelLayout.getAnchorPoint() < 1.0f) {
                owner.panelLayout.setPanelState( SlidingUpPanelLayout.PanelState.ANCHORED );
            } else {
                owner.panelLayout.setPanelState( SlidingUpPanelLayout.PanelState.EXPANDED );
            }
        }
    }
}
