package com.prilevan.visareward.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.evdedex.internal.i;
import com.evdedex.internal.ji;
import com.evdedex.internal.jn;
import com.evdedex.internal.js;
import com.evdedex.internal.nw;
import com.evdedex.internal.qf;
import com.evdedex.internal.qm;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Five-slide walkthrough that logs each page and button press to the tracker.
 */
public class WalkThroughCustomActivity extends i {

        private List<ji> slides = new ArrayList<>();
            private ViewPager viewPager;
            private int currentPage;
            private nw pagerAdapter;
            private ButtonFont nextButton, doneButton, skipButton;
    private qf tracker;
    private boolean userNavigated = false;
    private String lastAction = "";
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_walkthrough);
        tracker = new qf(this);
        // Logged here because the page-change listener reports only later changes, not the first
        // page shown.
        tracker.a(this,"Walkthrough_Page_1");
            addSlide(qm.a(R.layout.slide_1));
            addSlide(qm.a(R.layout.slide_2));
            addSlide(qm.a(R.layout.slide_3));
            addSlide(qm.a(R.layout.slide_4));
            addSlide(qm.a(R.layout.slide_5));

            nextButton = (ButtonFont)this.findViewById(R.id.next_wt);
            doneButton = (ButtonFont)this.findViewById(R.id.done_wt);
            skipButton = (ButtonFont)this.findViewById(R.id.skip_wt);

            viewPager=(ViewPager)findViewById(R.id.viewPager);
            // The adapter keeps the same slides list, so the slides must be added before the pager
            // is set up; the page count is read from this list.
            pagerAdapter=new SlidePagerAdapter(e(), slides);
            viewPager.setAdapter(pagerAdapter);


            PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
            pageIndicatorView.setViewPager(viewPager);
            pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.light_gray));
            pageIndicatorView.setSelectedColor(getResources().getColor(R.color.blue_title));
            pageIndicatorView.setRadius(getResources().getDimension(R.dimen.viewpager_radius));
            pageIndicatorView.setPadding(getResources().getDimension(R.dimen.viewpager_padding));
            pageIndicatorView.setStrokeWidth(getResources().getDimension(R.dimen.viewpager_strokeWidth));

        viewPager.setOnPageChangeListener(pageChangeListener);
        }

        private void addSlide(ji fragment) {
            slides.add(fragment);
        }

    ViewPager.e pageChangeListener = new ViewPager.e() {
        @Override
        public void a(int i, float v) {
            // currentPage follows the first argument of this callback. The button actions rely on
            // it to know which page is showing.
            currentPage = i;
        }

        @Override
        public void a(int i) {
            // Pages are zero-based, but the screen names are one-based, so page 0 is logged as
            // "Walkthrough_Page_1".
            String screenName = "Walkthrough_Page_" + String.valueOf(i+1);
            tracker.a(WalkThroughCustomActivity.this, screenName);
            // Only the last page shows Done, and Next and Skip are hidden there.
            if (i == slides.size() - 1){
                doneButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
            }else{
                doneButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }
            // The page change is logged as a swipe only while no button has set userNavigated.
            if (!userNavigated){
                userNavigated = false;
                String screenNameScroll = "Walkthrough_Page_" + String.valueOf(currentPage+1);
                HashMap<String, String> cAction = new HashMap<>();
                cAction.put(screenNameScroll,lastAction);
                tracker.a("MRA_About_MyRewards", cAction);
            }
        }

    };

        final class SlidePagerAdapter extends js {
            private List<ji> slides;

            public SlidePagerAdapter(jn fm, List<ji> slides) {
                super(fm);
                this.slides = slides;
            }

            @Override
            public ji a(int i) {

                return slides.get(i);
            }

            @Override
            public int c() {

                return slides.size();
            }
        }

    /**
     * Advances one page and logs "Next" under the current page name.
     */
    public void nextAction(View view) {
        userNavigated = true;
        viewPager.setCurrentItem(currentPage + 1);
        lastAction = "Next";
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,lastAction);
        tracker.a("MRA_About_MyRewards", cAction);

    }

    /**
     * Logs "Skip" for the current page, then closes the walkthrough.
     */
    public void skipAction(View view) {
        userNavigated = true;
        lastAction = "Skip";
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,lastAction);
        tracker.a("MRA_About_MyRewards", cAction);
        this.finish();

    }

    /**
     * Logs "Done" for the current page, then closes the walkthrough.
     */
    public void doneAction(View view) {
        viewPager.setCurrentItem(currentPage + 1);
        String screenName = "Walkthrough_Page_" + String.valueOf(currentPage+1);
        HashMap<String, String> cAction = new HashMap<>();
        cAction.put(screenName,"Done");
        tracker.a("MRA_About_MyRewards", cAction);
        this.finish();
    }

}
