/*
 * Fragment base that creates an AnalyticsTracker in onCreate and, through trackSelection, logs a
 * screen name chosen by pageType.
 */
package com.evdedex.internal;

import android.os.Bundle;

public class TrackedFragment extends BaseFragment {
    /**
     * The default of -1 matches no case; trackSelection logs only for values 1 to 8, and any other
     * value logs nothing.
     */
    public int pageType = -1;
    private AnalyticsTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker exists only after onCreate, so trackSelection must not be called before this
        // point.
        this.tracker = new AnalyticsTracker(getHostContext());
    }

    public void trackSelection() {
        switch (pageType) {
            case 1:
                this.tracker.trackScreen(getHostContext(), "Select_Flight_Origin");
                return;
            case 2:
                this.tracker.trackScreen(getHostContext(), "Select_Flight_Destination");
                return;
            case 3:
                this.tracker.trackScreen(getHostContext(), "Select_Destination_Hotel");
                return;
            case 4:
                this.tracker.trackScreen(getHostContext(), "Activities_Search_City");
                return;
            case 5:
                this.tracker.trackScreen(getHostContext(), "Select_Car_Rental_Origin");
                return;
            case 6:
                this.tracker.trackScreen(getHostContext(), "Select_Car_Rental_Return");
                return;
            case 7:
                this.tracker.trackScreen(getHostContext(), "TRANSFERS_SEARCH_CITY_ORIGIN");
                return;
            case 8:
                this.tracker.trackScreen(getHostContext(), "TRANSFERS_SEARCH_CITY_DESTINATION");
                return;
            default:
                return;
        }
    }
}
