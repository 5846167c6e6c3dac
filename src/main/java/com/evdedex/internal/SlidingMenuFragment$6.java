package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

public final class SlidingMenuFragment$6 implements View.OnClickListener {

    final SlidingMenuFragment owner;

    public SlidingMenuFragment$6(SlidingMenuFragment owner) {
        this.owner = owner;
    }

    /**
     * Method executed when the view is clicked
     *
     * @param v Clicked view
     */
    @Override
    public final void onClick( View v ) {
        // Logs the "Hotels" choice, then opens the travel search with type 3. Each menu button
        // passes its own type.
        HashMap<String,String> trackingEvent = new HashMap<String, String>();
        trackingEvent.put("Lower_Menu", "Hotels");
        owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
        SlidingMenuFragment.showSearchFragment(owner, 3);

    }
}
