/*
 * Activity base for screens with a sliding bottom panel and a lower travel menu. Each menu choice
 * logs an MRA_Start_MyRewards_Menu event on tracker and places a TravelSearchFragment of the
 * matching type into R.id.dragView, tagged so removeSearchFragment can pop back to it. Small
 * static listener classes hold the owning activity and act on its protected fields: panelLayout
 * for opening and collapsing, and menuContainer and dimLayer for fading as the panel slides. The
 * listeners dereference panelLayout, menuContainer, dimLayer and tracker, so these must be set
 * before any listener fires.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;

public class SlidingMenuFragment extends StatusBarAwareActivity {

    protected ViewPager viewPager;
    protected LinearLayout menuContainer;
    protected LinearLayout bottomMenu;
    protected SlidingUpPanelLayout panelLayout;
    protected View overlay;
    protected LinearLayout dimLayer;
    protected TextView titleView;
    protected ImageView menuIcon;
    protected String subtitle,title,footer;
    protected Animation fadeAnimation;
    /**
     * Set to true whenever the panel reaches offset 0, and to false on the first slide away from
     * it.
     */
    boolean menuVisible = true;
    protected PagerAdapter navigator;
    public static Context appContext;
    protected AnalyticsTracker tracker;

    @Override
    public void onResume() {
        super.onResume();
        if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {

        }
    }

    /**
     * Passes the travel type under TravelSearchFragment.getTravelTypeKey(); the callers here use 1
     * for flights, 3 for hotels, 4 for activities and 5 for rentals. The back-stack name is the
     * class name plus "entry", the same name removeSearchFragment pops to.
     */
    public static void showSearchFragment(FragmentActivity activity, int type) {
        TravelSearchFragment searchFragment = new TravelSearchFragment();
        Bundle b = new Bundle();
        b.putInt(TravelSearchFragment.getTravelTypeKey(), type);
        searchFragment.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.dragView, searchFragment)
                .addToBackStack(TravelSearchFragment.class.getName() + "entry").commit();
    }

    /**
     * Never pops the last entry: with one entry or none, nothing happens.
     */
    public final void popBackStack() {
        FragmentStack fragmentStack = getFragmentStack();
        if (fragmentStack.getEntryCount() > 1) {
            fragmentStack.pop();
        }
    }

    public final void removeSearchFragment() {
        getFragmentStack().popTo(TravelSearchFragment.class.getName() + "entry");
    }

    /**
     * Pops the search fragment and collapses the panel before opening the purchase screen for
     * pagePath under request code 565.
     */
    public final void launchScreen(String pagePath) {
        removeSearchFragment();
        this.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        startActivityForResult(IntentFactory.createPurchaseIntent(this, PageUrlBuilder.buildUrl(this, pagePath)), 565);
    }

    /**
     * Lower menu buttons (flights, hotels, rentals, activities): each logs its choice and opens the
     * travel search of its type, as OpenFlightsSearch..OpenActivitiesSearch do. The flag is not read.
     */
    public final void loadValuesToURL(boolean fromMenu) {
        openLowerMenu("Flights", 1);
    }

    public final void loadValuesToURL2(boolean fromMenu) {
        openLowerMenu("Hotels", 3);
    }

    public final void loadValuesToURL3(boolean fromMenu) {
        openLowerMenu("Rentals", 5);
    }

    public final void loadValuesToURL4(boolean fromMenu) {
        openLowerMenu("Activities", 4);
    }

    /**
     * Shared path for the four loadValuesToURL methods: logs the choice under Lower_Menu on
     * tracker, then opens the search of that type.
     */
    private void openLowerMenu(String choice, int type) {
        HashMap<String, String> trackingEvent = new HashMap<String, String>();
        trackingEvent.put("Lower_Menu", choice);
        tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
        showSearchFragment(this, type);
    }

    /**
     * Listener that ignores every animation callback.
     */
    public static final class IgnoreAnimationEvents implements Animation.AnimationListener {

        final SlidingMenuFragment owner;

        public IgnoreAnimationEvents(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method called when the animation ends
         * @param animation The animation object
         */
        @Override
        public final void onAnimationEnd(Animation animation) {

        }

        /**
         * Method called when the animation begins
         * @param animation The animation object
         */
        @Override
        public final void onAnimationStart(Animation animation) {

        }

        /**
         * Method called when an animation repeats
         * @param animation The animation object
         */
        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Collapses the owner's panel on any click, whatever state it is in.
     */
    public static final class CollapsePanelOnClick implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public CollapsePanelOnClick(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {
            owner.panelLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
        }

    }

    /**
     * Ties the menu and dim layer to the panel's slide offset, showing them while the panel is
     * away from 0 and hiding them at 0.
     */
    public static final class FadeMenuOnSlide implements SlidingUpPanelLayout.PanelSlideListener {

        final SlidingMenuFragment owner;

        public FadeMenuOnSlide(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the layout slides
         *
         * @param slideOffset Offset of the slide
         */
        @Override
        public final void onPanelSlide( View panel, float slideOffset ) {

            // Alpha is the offset plus 0.3, so at offset 0.5 both layers show at 0.8, and from
            // offset 0.7 upward the sum reaches or passes 1.0.
            owner.menuContainer.setAlpha(  slideOffset + 0.3f);

            owner.dimLayer.setAlpha( slideOffset + 0.3f);
            // At exactly 0 the menu becomes GONE and gives up its space, while the dim layer only
            // turns INVISIBLE and keeps its space.
            if( slideOffset == 0 ) {

                owner.menuContainer.setVisibility(View.GONE);
                owner.dimLayer.setVisibility( View.INVISIBLE);

                owner.menuVisible =true;
            } else {

                owner.menuContainer.setVisibility(View.VISIBLE);
                owner.dimLayer.setVisibility( View.VISIBLE);

                // Any nonzero offset leaves menuVisible false; when it is already false, the check
                // changes nothing.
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

    /**
     * Clicks while the panel is EXPANDED or ANCHORED are ignored. Otherwise an anchor point below
     * 1.0 (for example 0.6) sends the panel to ANCHORED, and an anchor of 1.0 or more sends it to
     * EXPANDED.
     */
    public static final class OpenPanelOnClick implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public OpenPanelOnClick(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {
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

    /**
     * Same steps as loadValuesToURL: logs Flights and opens search type 1.
     */
    public static final class OpenFlightsSearch implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public OpenFlightsSearch(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {
            HashMap<String,String> trackingEvent = new HashMap<String, String>();
            trackingEvent.put("Lower_Menu", "Flights");
            owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);

            SlidingMenuFragment.showSearchFragment(owner, 1 );
        }
    }

    /**
     * Logs Hotels and opens search type 3, like loadValuesToURL2.
     */
    public static final class OpenHotelsSearch implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public OpenHotelsSearch(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {
            HashMap<String,String> trackingEvent = new HashMap<String, String>();
            trackingEvent.put("Lower_Menu", "Hotels");
            owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
            SlidingMenuFragment.showSearchFragment(owner, 3);

        }
    }

    /**
     * Logs Rentals and opens search type 5, like loadValuesToURL3.
     */
    public static final class OpenRentalsSearch implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public OpenRentalsSearch(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {

            HashMap<String,String> trackingEvent = new HashMap<String, String>();
            trackingEvent.put("Lower_Menu", "Rentals");
            owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
            SlidingMenuFragment.showSearchFragment(owner, 5);
        }
    }

    /**
     * Logs Activities and opens search type 4, like loadValuesToURL4.
     */
    public static final class OpenActivitiesSearch implements View.OnClickListener {

        final SlidingMenuFragment owner;

        public OpenActivitiesSearch(SlidingMenuFragment owner) {
            this.owner = owner;
        }

        /**
         * Method executed when the view is clicked
         *
         * @param v Clicked view
         */
        @Override
        public final void onClick( View v ) {
            HashMap<String,String> trackingEvent = new HashMap<String, String>();
            trackingEvent.put("Lower_Menu", "Activities");
            owner.tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
            SlidingMenuFragment.showSearchFragment(owner, 4);

        }
    }
}
