package com.evdedex.internal;

import android.view.View;

import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;

public final class SlidingMenuFragment$3 implements SlidingUpPanelLayout.PanelSlideListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$3(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method executed when the layout slides
     *
     * @param slideOffset Offset of the slide
     */
    @Override
    public final void onPanelSlide( View panel, float slideOffset ) {

        // Alpha is offset plus 0.3. An offset of 0 gives 0.3, and 0.7 gives 1.0.
        owner.menuContainer.setAlpha(  slideOffset + 0.3f);

        owner.dimLayer.setAlpha( slideOffset + 0.3f);
        // Only an offset of exactly 0 hides both views and sets menuVisible to true. Any other
        // offset shows them and clears it.
        if( slideOffset == 0 ) {

            owner.menuContainer.setVisibility(View.GONE);
            owner.dimLayer.setVisibility( View.INVISIBLE);

            owner.menuVisible =true;
        } else {

            owner.menuContainer.setVisibility(View.VISIBLE);
            owner.dimLayer.setVisibility( View.VISIBLE);

            if (owner.menuVisible) {
                owner.menuVisible = false;
            }
        }
    }

    /**
     * Method executed when the panel changes state; the slide offset alone drives this listener
     */
    @Override
    public final void onPanelStateChanged( View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState ) {
    }

}
