package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

public final class SlidingMenuFragment$5 implements View.OnClickListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$5(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method executed when the view is clicked
     *
     * @param v Clicked view
     */
    @Override
    public final void onClick( View v ) {
        // Logs the "Flights" choice, then opens the travel search with type 1. Each menu button
        // passes its own type.
        HashMap<String,String> trackingEvent = new HashMap<String, String>();
        trackingEvent.put("Lower_Menu", "Flights");
        owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);

        SlidingMenuFragment.showSearchFragment(owner, 1 );
    }
}
