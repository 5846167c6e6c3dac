package com.evdedex.internal;

import android.os.Bundle;

import com.prilevan.visareward.Activity.SplashScreenActivity;

/**
 * Pager
 */
public class PromoSlidesPagerAdapter extends js {
    public PromoSlidesPagerAdapter(final jn fm) {
        super(fm);
    }

    /**
     * Each page gets its index as "position", which PromoSlideFragment reads.
     */
    @Override
    public ji a(int position) {
        ji fragment = new PromoSlideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.e(args);
        return fragment;
    }

    @Override
    public int c() {
        // When item 0 is inactive there is one page, which shows the error layout. An empty
        // menuItems list throws here.
        if (SplashScreenActivity.menuItems.get(0).active.equals("YES")) {
            // Parsing the string form gives back the size unchanged, e.g. 5 items give 5 pages.
            return Integer.parseInt(String.valueOf(SplashScreenActivity.menuItems.size()));
        } else {
            return 1;
        }

    }
}
