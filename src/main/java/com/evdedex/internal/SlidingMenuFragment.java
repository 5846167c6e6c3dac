package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
    protected NavigationHelper navigator;
    public static Context appContext;
    protected AnalyticsTracker tracker;

    @Override
    public void onResume() {
        super.onResume();
        if (panelLayout.getPanelState() == SlidingUpPanelLayout.d.COLLAPSED) {

        }
    }

    /**
     * The back-stack name, class name plus "entry", must match the one removeSearchFragment pops
     * to. The type reaches the search fragment under its travel type key.
     */
    public static void showSearchFragment(HostActivity activity, int type) {
        TravelSearchFragment searchFragment = new TravelSearchFragment();
        Bundle b = new Bundle();
        b.putInt(TravelSearchFragment.getTravelTypeKey(), type);
        searchFragment.setArguments(b);
        activity.getFragmentStack().beginTransaction().replace(R.id.dragView, searchFragment)
                .addToBackStack(TravelSearchFragment.class.getName() + "entry").prepareCommit().commit();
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
        this.panelLayout.setPanelState(SlidingUpPanelLayout.d.COLLAPSED);
        startActivityForResult(IntentFactory.createPurchaseIntent(this, PageUrlBuilder.buildUrl(this, pagePath)), 565);
    }
}
