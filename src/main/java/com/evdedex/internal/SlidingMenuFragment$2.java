package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;

public final class SlidingMenuFragment$2 implements View.OnClickListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$2(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method executed when the view is clicked
     *
     * @param v Clicked view
     */
    @Override
    public final void onClick( View v ) {
        // Collapses the panel on every click, whatever state it is in, including when it is
        // already collapsed.
        owner.panelLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
    }

}
