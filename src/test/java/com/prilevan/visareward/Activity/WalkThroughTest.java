/*
 * Opens the walkthrough from the welcome screen that LoginSteps.launchToWelcome reaches, and steps
 * through its ViewPager. It checks which of the next, done and skip buttons are visible, and which
 * analytics event is logged when the walkthrough is left. Page changes are smooth scrolls, so
 * settle advances the main looper clock frame by frame and calls computeScroll until the pager
 * lands; only then is the current item checked. Each test runs against its own backend, started
 * before it and stopped after.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The walkthrough, opened from the welcome screen's About button. */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Message of the most recent FirebaseAnalytics log line; it reads index size minus one, so it
     * throws if nothing has been logged.
     */
    private static String lastEvent() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    /** Lets a smooth scroll of the view run to its end, as the frames a device draws would. */
    static void settle(View pager) {
        // 60 frames of 16 ms cover 960 ms of animation; a scroll that takes longer would not
        // finish here.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            // computeScroll is called by hand, because no drawing pass runs to call it.
            pager.computeScroll();
        }
    }

    @Test
    public void aboutOpensFiveSlidesWithNextAndDoneOnTheLast() throws Exception {
        MainActivity main = LoginSteps.launchToWelcome(backend);
        main.findViewById(R.id.about_visa).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WalkThroughCustomActivity.class.getName(), opened.getComponent().getClassName());

        WalkThroughCustomActivity walk = Robolectric.buildActivity(WalkThroughCustomActivity.class, opened).setup().get();
        ViewPager pager = walk.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        View next = walk.findViewById(R.id.next_wt);
        View done = walk.findViewById(R.id.done_wt);
        // Four taps on next move from page 0 to page 4; done stays invisible until the last page
        // is reached.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.INVISIBLE, done.getVisibility());
            next.performClick();
            settle(pager);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        done.performClick();
        // The done event names the About section and the last page, 5.
        assertTrue(lastEvent(), lastEvent().contains("MRA_About_MyRewards") && lastEvent().contains("Walkthrough_Page_5=Done"));
        assertTrue(walk.isFinishing());
    }

    @Test
    public void skipLogsThePageAndCloses() throws Exception {
        MainActivity main = LoginSteps.launchToWelcome(backend);
        main.findViewById(R.id.about_visa).performClick();
        WalkThroughCustomActivity walk = Robolectric.buildActivity(WalkThroughCustomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        walk.findViewById(R.id.skip_wt).performClick();
        // Skip on the first page logs Walkthrough_Page_1=Skip and finishes the activity.
        assertTrue(lastEvent(), lastEvent().contains("Walkthrough_Page_1=Skip"));
        assertTrue(walk.isFinishing());
    }
}
