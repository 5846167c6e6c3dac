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
     * The back-stack name, class name plus "entry", must match the one removeSearchFragment pops
     * to. The type reaches the search fragment under its travel type key.
     */
    public static void showSearchFragment(FragmentActivity activity, int type) {
        TravelSearchFragment searchFragment = new TravelSearchFragment();
        Bundle b = new Bundle();
        b.putInt(TravelSearchFragment.getTravelTypeKey(), type);
        searchFragment.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.dragView, searchFragment)
                .addToBackStack(TravelSearchFragment.class.getName() + "entry").commit();
    }

    public final void popBackStack() {
        FragmentStack fragmentStack = getFragmentStack();
        // Leaves the last entry in place. A stack of one or zero entries is not popped.
        if (fragmentStack.getEntryCount() > 1) {
            fragmentStack.pop();
        }
    }

    public final void removeSearchFragment() {
        getFragmentStack().popTo(TravelSearchFragment.class.getName() + "entry");
    }

    /**
     * Clears the search fragment and collapses the panel before starting the purchase screen. Its
     * result comes back with request code 565.
     */
    public final void launchScreen(String pagePath) {
        removeSearchFragment();
        this.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        startActivityForResult(IntentFactory.createPurchaseIntent(this, PageUrlBuilder.buildUrl(this, pagePath)), 565);
    }

    /**
     * Lower menu buttons (flights, hotels, rentals, activities): each logs its choice and opens the
     * travel search of its type, as SlidingMenuFragment$5..$8 do. The flag is not read.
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

    private void openLowerMenu(String choice, int type) {
        HashMap<String, String> trackingEvent = new HashMap<String, String>();
        trackingEvent.put("Lower_Menu", choice);
        tracker.trackEvent("MRA_Start_MyRewards_Menu", trackingEvent);
        showSearchFragment(this, type);
    }
}
