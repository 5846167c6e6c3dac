package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdedex.internal.HomeFragment;
import com.evdedex.internal.TravelSearchFragment;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** HomeActivity after a login: bank header, points, promo slides, the sliding panel, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Fresh for each test; promo slides are edited on it before logInToHome, so the app reads the
     * edited lists.
     */
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The page views the pager holds once Picasso has delivered or failed each image. */
    static View slide(ViewPager pager, int index) throws Exception {
        // Page views are added as their images settle, so the child count must first reach the
        // adapter's count; before that, getChildAt on a later index returns null.
        LoginSteps.waitFor(() -> pager.getChildCount() == pager.getAdapter().getCount());
        return pager.getChildAt(index);
    }

    @Test
    public void homeShowsBankHeaderPointsAndPromoSlides() throws Exception {
        HomeActivity home = LoginSteps.logInToHome(backend);
        ImageView logo = home.findViewById(R.id.bank_name);
        // The logo loads asynchronously, so the request path is checked only once a drawable is
        // set.
        LoginSteps.waitFor(() -> logo.getDrawable() != null);
        assertTrue(backend.getRequests().contains("GET /logos/banco-de-prueba.png"));
        int header = ((ColorDrawable) home.findViewById(R.id.iv_header).getBackground()).getColor();
        assertEquals(Color.parseColor("#1A1F71"), header);
        // The label shows the points with a grouping comma, as 1,500.
        assertEquals("Tienes 1,500 puntos", HomeActivity.yourPointsView.getText().toString());
        // the points label stands out from what is behind it: its own backdrop, else the bank's header
        Drawable backdrop = HomeActivity.yourPointsView.getBackground();
        // If the label has a GradientDrawable background, its default colour is what the text sits
        // on; otherwise the header colour read above is used.
        int behind = backdrop instanceof GradientDrawable ? ((GradientDrawable) backdrop).getColor().getDefaultColor() : header;
        // The ratio between text colour and backdrop must be at least 4.5 to 1.
        assertTrue(ColorUtils.calculateContrast(HomeActivity.yourPointsView.getCurrentTextColor(), behind) >= 4.5);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_home) instanceof HomeFragment);

        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View page = slide(pager, i);
            ImageView image = page.findViewById(R.id.imagenSlide);
            LoginSteps.waitFor(() -> image.getDrawable() != null);
            // A slide whose image loaded keeps slide_error hidden.
            assertEquals(View.GONE, page.findViewById(R.id.slide_error).getVisibility());
        }

        SlidingUpPanelLayout panel = home.findViewById(R.id.fragment_container);
        home.findViewById(R.id.imageFlecha).performClick();
        // settle lets the panel's slide finish before its state is read; expanding shows
        // panel_button, and clicking contentRL collapses the panel and hides the button again.
        WalkThroughTest.settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.panel_button).getVisibility());
        home.findViewById(R.id.contentRL).performClick();
        WalkThroughTest.settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.GONE, home.findViewById(R.id.panel_button).getVisibility());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void inactiveOrForeignPromoShowsTheErrorLayout() throws Exception {
        // First round: an active slide with an image URL on another host and an inactive slide;
        // both still get a page, and each shows slide_error.
        for (String language : new String[]{"ES", "EN"}) {
            backend.clearPromoSlides(language);
            backend.addPromoSlide(language, "YES", "https://images.example.com/other/promo.png", "h");
            backend.addPromoSlide(language, "NO", "promo_2.png", "f");
        }
        HomeActivity home = LoginSteps.logInToHome(backend);
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, slide(pager, i).findViewById(R.id.slide_error).getVisibility());
        }

        // Second round: inactive promo_1 and then active promo_2 leave a single page, and that
        // page still shows slide_error.
        for (String language : new String[]{"ES", "EN"}) {
            backend.clearPromoSlides(language);
            backend.addPromoSlide(language, "NO", "promo_1.png", "h");
            backend.addPromoSlide(language, "YES", "promo_2.png", "f");
        }
        home = LoginSteps.logInToHome(backend);
        pager = home.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, slide(pager, 0).findViewById(R.id.slide_error).getVisibility());
    }

    @Test
    public void serviceAndMenuButtonsOpenTheTravelSearchOfTheirKind() throws Exception {
        HomeActivity home = LoginSteps.logInToHome(backend);
        // Each pair is a view id and the travel type its click must put in the fragment's
        // arguments: flights 1, hotels 3, rentals 5, tourist and concierge 4; the book_ and
        // linear_ ids of one kind agree.
        int[][] buttons = {{R.id.book_flights, 1}, {R.id.book_hotels, 3}, {R.id.book_rentals, 5}, {R.id.book_tourist, 4},
                {R.id.linear_flights, 1}, {R.id.linear_hotels, 3}, {R.id.linear_rentals, 5}, {R.id.linear_concierge, 4}};
        for (int[] button : buttons) {
            // Counting the FirebaseAnalytics entries before the click lets the check read the
            // first entry this click adds.
            int logged = ShadowLog.getLogsForTag("FirebaseAnalytics").size();
            home.findViewById(button[0]).performClick();
            // The fragment transaction runs on the main looper, so the looper is idled before the
            // dragView container is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment search = home.getSupportFragmentManager().findFragmentById(R.id.dragView);
            assertTrue(String.valueOf(search), search instanceof TravelSearchFragment);
            assertEquals(button[1], search.getArguments().getInt(TravelSearchFragment.getTravelTypeKey()));
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
            assertTrue(events.get(logged).msg, events.get(logged).msg.startsWith("event MRA_Start_MyRewards_Menu"));
            // Popping the transaction restores the container, so the next button's fragment is the
            // one found.
            home.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void promoButtonsOpenTheirSection() throws Exception {
        for (String language : new String[]{"ES", "EN"}) {
            backend.clearPromoSlides(language);
            backend.addPromoSlide(language, "YES", "promo_1.png", "A");
            backend.addPromoSlide(language, "YES", "promo_2.png", "f");
        }
        HomeActivity home = LoginSteps.logInToHome(backend);
        ViewPager pager = home.findViewById(R.id.pager);
        // With the slides' last arguments A and f, the two promo buttons must open travel types 4
        // and 1, in that order.
        int[] sections = {4, 1};
        for (int i = 0; i < 2; i++) {
            slide(pager, i).findViewById(R.id.btnUrl).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment search = home.getSupportFragmentManager().findFragmentById(R.id.dragView);
            assertEquals(sections[i], search.getArguments().getInt(TravelSearchFragment.getTravelTypeKey()));
        }
    }
}
