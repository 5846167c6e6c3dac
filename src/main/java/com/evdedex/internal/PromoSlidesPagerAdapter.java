/*
 * Supplies one PromoSlideFragment per page, passing the page index as its "position" argument.
 */
package com.evdedex.internal;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilevan.visareward.Activity.SplashScreenActivity;

/**
 * Pager
 */
public class PromoSlidesPagerAdapter extends FragmentPagerAdapter {
    public PromoSlidesPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PromoSlideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows every menu item as a page when the first one is active, otherwise a single page.
     * menuItems must hold at least one item, or get(0) throws.
     */
    @Override
    public int getCount() {
        if (SplashScreenActivity.menuItems.get(0).active.equals("YES")) {
            return Integer.parseInt(String.valueOf(SplashScreenActivity.menuItems.size()));
        } else {
            return 1;
        }

    }
}
