/*
 * Runs a five-page onboarding pager with Next, Skip and Done buttons and a page indicator, and
 * reports page views and navigation actions to the analytics tracker. The button handlers use
 * currentPage, which the scroll callbacks set, both to move the pager and to name the page in
 * their events. Next and Skip set userNavigated before they act, so onPageSelected skips its swipe
 * event for a change a button caused. Done and Skip log their action and close the activity.
 */
package com.prilevan.visareward.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.LayoutFragment;
import com.evdedex.internal.StatusBarAwareActivity;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalkThroughCustomActivity extends StatusBarAwareActivity {

        /**
         * Filled in onCreate before the adapter is built; the adapter keeps this same list, so its
         * order is the page order.
         */
        private List<Fragment> slides = new ArrayList<>();
            private ViewPager viewPager;
            /**
             * Taken from onPageScrolled as the position of the leftmost visible page, so during a
             * swipe it can still hold the page being left.
             */
            private int currentPage;
            private PagerAdapter pagerAdapter;
            private ButtonFont nextButton, doneButton, skipButton;
    private AnalyticsTracker tracker;
    private boolean userNavigated = false;
    /**
     * Holds the last button action and is empty until Next or Skip sets it; swipe events log
     * whatever value it holds at that moment.
     */
    private String lastAction = "";
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_walkthrough);
        tracker = new AnalyticsTracker(this);
        // The first page gets its screen view here because onPageSelected does not fire for the
        // page shown at start.
        tracker.trackScreen(this,"Walkthrough_Page_1");
            addSlide(LayoutFragment.newInstance(R.layout.slide_1));
            addSlide(LayoutFragment.newInstance(R.layout.slide_2));
            addSlide(LayoutFragment.newInstance(R.layout.slide_3));
            addSlide(LayoutFragment.newInstance(R.layout.slide_4));
            addSlide(LayoutFragment.newInstance(R.layout.slide_5));

            nextButton = (ButtonFont)this.findViewById(R.id.next_wt);
            doneButton = (ButtonFont)this.findViewById(R.id.done_wt);
            skipButton = (ButtonFont)this.findViewById(R.id.skip_wt);

            viewPager=(ViewPager)findViewById(R.id.viewPager);
            pagerAdapter=new SlidePagerAdapter(getSupportFragmentManager(), slides);
            viewPager.setAdapter(pagerAdapter);


            PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
            // Binds the indicator to the pager so that it follows the selected page.
            pageIndicatorView.setViewPager(viewPager);
            pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.light_gray));
            pageIndicatorView.setSelectedColor(getResources().getColor(R.color.blue_title));
            pageIndicatorView.setRadius(getResources().getDimension(R.dimen.viewpager_radius));
            pageIndicatorView.setPadding(getResources().getDimension(R.dimen.viewpager_padding));
            pageIndicatorView.setStrokeWidth(getResources().getDimension(R.dimen.viewpager_strokeWidth));

        viewPager.setOnPageChangeListener(pageChangeListener);
        }

        private void addSlide(Fragment fragment) {
            slides.add(fragment);
        }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int offsetPixels) {
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int i) {
            // Screen names count pages from 1, so position 0 becomes Walkthrough_Page_1.
            String screenName = "Walkthrough_Page_" + String.valueOf(i+1);
            tracker.trackScreen(WalkThroughCustomActivity.this, screenName);
            // Only the last page, index 4 with five slides, shows Done; every other page shows
            // Next and Skip.
            if (i == slides.size() - 1){
                doneButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
            }else{
                doneButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }
            // The page change is logged as a swipe only when no button caused it; a button's
            // change clears userNavigated instead.
            if (userNavigated){
                userNavigated = false;
            } else {
                // Names the page from currentPage, which scrolling updates, rather than from i.
                String screenNameScroll = "Walkthrough_Page_" + String.valueOf(currentPage+1);
                HashMap<String, String> cAction = new HashMap<>();
                cAction.put(screenNameScroll,lastAction);
                tracker.trackEvent("MRA_About_MyRewards", cAction);
            }
        }

    };

        /**
         * Serves pages straight from the shared slides list, and getCount follows its size, so
         * adding a slide adds a page.
         */
        final class SlidePagerAdapter extends FragmentPagerAdapter {
            private List<Fragment> slides;

            public SlidePagerAdapter(FragmentManager fm, List<Fragment> slides) {
                super(fm);
                this.slides = slides;
            }

            @Override
            public Fragment getItem(int i) {

                return slides.get(i);
            }

            @Override
            public int getCount() {

                return slides.size();
            }
        }

    public void nextAction(View view) {
        // Set before setCurrentItem, because the onPageSelected call that this change causes reads
        // the flag and clears it.
        userNavigated = true;
        viewPager.setCurrentItem(currentPage + 1);
        lastAction = "Next";
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,lastAction);
        tracker.trackEvent("MRA_About_MyRewards", cAction);

    }

    public void skipAction(View view) {
        userNavigated = true;
        // Skip changes no page, so the flag stays set until the activity finishes right after.
        lastAction = "Skip";
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,lastAction);
        tracker.trackEvent("MRA_About_MyRewards", cAction);
        this.finish();

    }

    public void doneAction(View view) {
        // Done shows only on the last page, where currentPage + 1 is past the last index;
        // ViewPager clamps it to the last page, so no page change or swipe event follows.
        viewPager.setCurrentItem(currentPage + 1);
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,"Done");
        tracker.trackEvent("MRA_About_MyRewards", cAction);
        this.finish();
    }

}
