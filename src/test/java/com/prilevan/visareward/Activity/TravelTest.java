/*
 * Exercises travel search and booking inside HomeActivity: each test logs in through LoginSteps
 * against a fresh BankBackendServer, taps a booking button, then drives the dialogs that the
 * search step in R.id.dragView opens. It types queries, taps suggestions, drags DatePickerView
 * wheels with synthetic touch events and presses check or back. A finished search starts the pay
 * screen for result; payScreen takes that intent, and searchOf looks up the search the backend
 * stored under its purchaseId to check the params that were sent. Every helper reads the latest
 * dialog from ShadowDialog, so each step relies on the previous one having opened the next dialog.
 * The main looper is idled, sometimes for a set time, between steps so posted work runs.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.internal.DateSelectionFragment;
import com.evdedex.internal.TravelSearchFragment;
import com.google.gson.JsonObject;
import com.nordevo.visaonepocket.VOPPayScreenActivity;
import com.nordevo.visaonepocket.VOPPaymentActivity;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Travel search and booking in HomeActivity's sliding panel, from a login through the app's own
 * path: place search, dates, pickers, children's ages and the purchase the travel proxy opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {
    /**
     * Started and logged in for every test by logIn, stopped by stopBackend.
     */
    private BankBackendServer backend;
    /**
     * The logged-in HomeActivity; every test starts from its buttons and reads the current search
     * step from its fragment manager.
     */
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        backend = LoginSteps.startBackend();
        home = LoginSteps.logInToHome(backend);
        // The login's start of HomeActivity is also kept in the started-for-result list.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void flightWithAChildIsBookedForThatSearchAndPaid() throws Exception {
        // Registers a card for the known user, so the payment below has a card to charge for the
        // part the points do not cover.
        backend.addCard(BankBackendServer.KNOWN_EMAIL, "card-1", "tok-card-1", "411111", "Visa Clasica", true);
        home.findViewById(R.id.book_flights).performClick();
        idle();
        // Origin first, then destination; each choose waits until the backend's suggestions list
        // the named place.
        choose("Bog", "Bogota, El Dorado (BOG)");
        choose("Mia", "Miami International (MIA)");
        // Moves the departure day wheel two rows and the return day wheel three, and keeps both
        // dates as yyyy-MM-dd for the asserts below.
        String[] dates = pickDates(2, 3);
        Dialog passengers = ShadowDialog.getLatestDialog();
        // One row up gives the 2 adults asserted below, so the adult wheel starts at 1.
        turn(passengers.findViewById(R.id.adult_pv), 1);
        turn(passengers.findViewById(R.id.child_pv), 1);
        passengers.findViewById(R.id.check_search).performClick();
        // The child's age is asked on its own after a short pause: 2 turned up to 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog age = ShadowDialog.getLatestDialog();
        turn(age.findViewById(R.id.number_pv), 3);
        age.findViewById(R.id.check_search).performClick();
        // The second pause lets the search go out after the age is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent payScreen = payScreen();
        JsonObject params = searchOf(payScreen, "searchflights");
        assertEquals("BOG", params.get("originId").getAsString());
        assertEquals("MIA", params.get("destinationId").getAsString());
        assertEquals(dates[0], params.get("checkInDate").getAsString());
        assertEquals(dates[1], params.get("checkOutDate").getAsString());
        assertEquals("roundtrip", params.get("roundTrip").getAsString());
        assertEquals(2, params.get("totalAdultPassenger").getAsInt());
        assertEquals(1, params.get("totalChildPassenger").getAsInt());
        // The ages are sent as two-digit values run together: one child of 5 gives "05".
        assertEquals("05", params.get("childrenAgeListFlight").getAsString());
        assertTrue(logged("event MRA_MyRewards_Flight_Booking"));
        // Once the pay screen is open, the search panel's fragment is gone from dragView.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.dragView));

        // three travellers at the stand-in's 120.00: the 1500 points pay 15.00, the card the rest
        VOPPayScreenActivity pay = Robolectric.buildActivity(VOPPayScreenActivity.class, payScreen).setup().get();
        // The content layout is polled until it is visible rather than checked once, because it
        // becomes visible later.
        LoginSteps.waitFor(() -> pay.findViewById(R.id.content_pay).getVisibility() == View.VISIBLE);
        assertEquals("36,000", PayTest.text(pay, R.id.total_price_in_points));
        pay.findViewById(R.id.confirm_button).performClick();
        VOPPaymentActivity payment = PayTest.next(pay, VOPPaymentActivity.class);
        LoginSteps.waitFor(() -> payment.findViewById(R.id.transaction_okay_layout).getVisibility() == View.VISIBLE);
        // The backend must report purchase status "2" and the known user's balance must drop to 0,
        // so the points part of the payment was taken.
        assertEquals("2", backend.getPurchaseStatus(payScreen.getStringExtra("purchaseId")));
        assertEquals(0, backend.getPoints(BankBackendServer.KNOWN_EMAIL));
    }

    /** A one-way flight from the home screen's button: both places, the departure date, up to the passenger picker. */
    private Dialog oneWayFlightPassengers(String fromQuery, String from, String toQuery, String to) throws Exception {
        home.findViewById(R.id.book_flights).performClick();
        idle();
        choose(fromQuery, from);
        choose(toQuery, to);
        Dialog form = ShadowDialog.getLatestDialog();
        // One-way is set before the date is opened, so only a departure is asked for, and the
        // check below confirms whatever day the wheel starts on.
        form.findViewById(R.id.one_way).performClick();
        form.findViewById(R.id.departure_date).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_search).performClick();
        idle();
        // The latest dialog is now the passenger picker, which the caller drives.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneWayFlightTakesAtMostSixAdultsAndAsksNoAges() throws Exception {
        Dialog passengers = oneWayFlightPassengers("Mad", "Madrid, Barajas (MAD)", "Mex", "Mexico City, Benito Juarez (MEX)");
        // Six adults at most, and six passengers in all: no child is added.
        turn(passengers.findViewById(R.id.adult_pv), 7);
        turn(passengers.findViewById(R.id.child_pv), 1);
        passengers.findViewById(R.id.btn_business).performClick();
        passengers.findViewById(R.id.check_search).performClick();
        idle();

        JsonObject params = searchOf(payScreen(), "searchflights");
        assertEquals("oneway", params.get("roundTrip").getAsString());
        // A one-way search sends no checkOutDate key at all.
        assertFalse(params.has("checkOutDate"));
        assertEquals(6, params.get("totalAdultPassenger").getAsInt());
        assertEquals(0, params.get("totalChildPassenger").getAsInt());
        assertEquals("Business", params.get("airfairClass").getAsString());
    }

    @Test
    public void childAndInfantAgesAreAskedOneAfterTheOther() throws Exception {
        Dialog passengers = oneWayFlightPassengers("Mde", "Medellin, Jose Maria Cordova (MDE)", "Ctg", "Cartagena, Rafael Nunez (CTG)");
        turn(passengers.findViewById(R.id.child_pv), 1);
        turn(passengers.findViewById(R.id.infant_pv), 1);
        passengers.findViewById(R.id.check_search).performClick();
        // The 600 ms idle covers the pause before the first age dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog childAge = ShadowDialog.getLatestDialog();
        turn(childAge.findViewById(R.id.number_pv), 5);
        childAge.findViewById(R.id.check_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog infantAge = ShadowDialog.getLatestDialog();
        // The infant gets a new dialog rather than the child's dialog reused, and it must be
        // showing.
        assertTrue(infantAge != childAge && infantAge.isShowing());
        turn(infantAge.findViewById(R.id.number_pv), 1);
        infantAge.findViewById(R.id.check_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        JsonObject params = searchOf(payScreen(), "searchflights");
        assertEquals(2, params.get("totalChildPassenger").getAsInt());
        // Children and infants are counted together and their ages joined in order: the child
        // wheel turned 5 rows and the infant wheel 1 row give "07" then "01", so those wheels
        // start at 2 and 0.
        assertEquals("0701", params.get("childrenAgeListFlight").getAsString());
    }

    @Test
    public void infantsCanBeChosenAgainAfterBackFromTheAges() throws Exception {
        Dialog passengers = oneWayFlightPassengers("Mde", "Medellin, Jose Maria Cordova (MDE)", "Ctg", "Cartagena, Rafael Nunez (CTG)");
        // Four rows up from one adult gives the five adults the comment below relies on.
        turn(passengers.findViewById(R.id.adult_pv), 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        turn(passengers.findViewById(R.id.child_pv), 1);
        passengers.findViewById(R.id.check_search).performClick();
        idle();
        // Back on the age dialog returns to the passenger picker, which keeps its counts.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_search).performClick();
        idle();

        // Back on five adults and one child: no room for an infant until the child is taken off.
        Dialog again = ShadowDialog.getLatestDialog();
        turn(again.findViewById(R.id.child_pv), -1);
        // With the child removed there is room again, so the infant wheel takes the touch and turn
        // returns true.
        assertTrue(turn(again.findViewById(R.id.infant_pv), 1));
    }

    @Test
    public void checkRightAfterTheLastAgeSendsTheSearchOnce() throws Exception {
        Dialog passengers = oneWayFlightPassengers("Mde", "Medellin, Jose Maria Cordova (MDE)", "Ctg", "Cartagena, Rafael Nunez (CTG)");
        turn(passengers.findViewById(R.id.child_pv), 1);
        passengers.findViewById(R.id.check_search).performClick();
        idle();
        Dialog ages = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // This check confirms the only age, which starts the pause before the search is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.check_search).performClick();
        // Check on the ages before the pause after the last age has run out.
        ages.findViewById(R.id.check_search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Called only to wait for the pay screen and to check the action; its params are not
        // needed here.
        searchOf(payScreen(), "searchflights");
        // Counts booking events in the FirebaseAnalytics log; a second search started by the extra
        // check would log a second event, so exactly 1 is expected.
        int searches = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            searches += item.msg.startsWith("event MRA_MyRewards_Flight_Booking") ? 1 : 0;
        }
        assertEquals(1, searches);
    }

    @Test
    public void hotelSearchReachesThePurchaseFlowOfThatSearch() throws Exception {
        home.findViewById(R.id.book_hotels).performClick();
        idle();
        choose("madrid", "Madrid, Spain");
        String[] dates = pickDates(1, 2);
        Dialog guests = ShadowDialog.getLatestDialog();
        turn(guests.findViewById(R.id.adult_pv), 2);
        turn(guests.findViewById(R.id.infant_pv), 1);
        // The test goes from check straight to the pay screen, with no age dialog in between.
        guests.findViewById(R.id.check_search).performClick();
        idle();

        JsonObject params = searchOf(payScreen(), "searchhotels");
        // The destination id is the code the backend gave for the chosen suggestion, here MAD.
        assertEquals("MAD", params.get("destinationId").getAsString());
        assertEquals(dates[0], params.get("checkInDate").getAsString());
        assertEquals(dates[1], params.get("checkOutDate").getAsString());
        assertEquals("2", params.get("totalRooms").getAsString());
        assertTrue(logged("event MRA_MyRewards_Hotel_Booking"));
    }

    @Test
    public void carRentalSearchReachesThePurchaseFlowOfThatSearch() throws Exception {
        home.findViewById(R.id.book_rentals).performClick();
        idle();
        choose("Miami", "Miami Airport");
        choose("Orlando", "Orlando Airport");
        String[] dates = pickDates(1, 2);
        Dialog driver = ShadowDialog.getLatestDialog();
        // The countries are the category list the splash screen loaded.
        turn(driver.findViewById(R.id.country_pv), 1);
        // Ages run from 21 to 78.
        turn(driver.findViewById(R.id.age_pv), 60);
        driver.findViewById(R.id.check_search).performClick();
        idle();

        JsonObject params = searchOf(payScreen(), "searchcars");
        assertEquals("MIA", params.get("originId").getAsString());
        assertEquals("MCO", params.get("destinationId").getAsString());
        assertEquals(dates[0], params.get("checkInDate").getAsString());
        assertEquals(dates[1], params.get("checkOutDate").getAsString());
        // One row down the country wheel lands on the entry that is sent as MX.
        assertEquals("MX", params.get("driverNationality").getAsString());
        // Turning 60 rows runs past the end of the 21 to 78 range, which holds 58 ages, so the
        // wheel stops on 78.
        assertEquals(78, params.get("driverAge").getAsInt());
    }

    @Test
    public void activitySearchGoesStraightToThePurchaseFlow() throws Exception {
        home.findViewById(R.id.book_tourist).performClick();
        idle();
        choose("Canc", "Cancun, Mexico");

        // Activities need only a destination: choosing it leads to the pay screen, with no dates
        // or pickers.
        assertEquals("CUN", searchOf(payScreen(), "searchservices").get("destinationId").getAsString());
    }

    @Test
    public void refusedTravelProxyClosesTheSearch() throws Exception {
        // Changing the served token makes the travel proxy refuse the request; the test then
        // expects the panel closed and no pay screen started.
        backend.setConfigValue("token", "another-token");
        home.findViewById(R.id.book_tourist).performClick();
        idle();
        choose("Canc", "Cancun, Mexico");
        // Both conditions are polled together, so the final check runs only after the proxy's
        // answer has been handled and the panel removed.
        LoginSteps.waitFor(() -> backend.getRequests().contains("POST /travelProxy")
                && home.getSupportFragmentManager().findFragmentById(R.id.dragView) == null);
        // Nothing was started for result, so no pay screen opened.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void shortQueriesFetchNothingAndTheOriginIsRefusedAsDestination() throws Exception {
        home.findViewById(R.id.book_flights).performClick();
        idle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_search)).setText("Bo");
        // The 200 ms sleep gives a delayed search time to be sent before the count, so the
        // two-letter query is shown to send none.
        Thread.sleep(200);
        idle();
        assertEquals(0, sectionSearches());
        choose("Bog", "Bogota, El Dorado (BOG)");
        // The three-letter query that found the place sent exactly one search.
        assertEquals(1, sectionSearches());

        choose("Bog", "Bogota, El Dorado (BOG)");
        assertEquals(home.getString(R.string.travel_error_same_location), ShadowToast.getTextOfLatestToast());
        // The step keeps KEY_TRAVEL_TYPE 2, the value it had right after the origin was chosen, so
        // the destination was not taken.
        assertEquals(2, searchStep().getArguments().getInt("KEY_TRAVEL_TYPE"));
    }

    @Test
    public void backPopsOneStepAndCheckTakesOnlyAListedPlace() throws Exception {
        home.findViewById(R.id.book_flights).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.check_search).performClick();
        // Check with nothing typed is refused with the no-location toast.
        assertEquals(home.getString(R.string.travel_error_no_location_specified), ShadowToast.getTextOfLatestToast());
        choose("Bog", "Bogota, El Dorado (BOG)");
        ShadowDialog.getLatestDialog().findViewById(R.id.back_search).performClick();
        idle();
        assertEquals(1, searchStep().getArguments().getInt("KEY_TRAVEL_TYPE"));
        // Back returns to the origin step (KEY_TRAVEL_TYPE 1), and the back stack then holds two
        // entries.
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());

        Dialog origin = ShadowDialog.getLatestDialog();
        TextView field = origin.findViewById(R.id.et_search);
        // The origin field keeps the full text of the suggestion chosen before.
        assertEquals("Bogota, El Dorado (BOG)", field.getText().toString());
        field.setText("Bogota");
        origin.findViewById(R.id.check_search).performClick();
        idle();
        // Text that matches no listed suggestion exactly is refused with the no-model toast; only
        // the full suggestion text is accepted on check.
        assertEquals(home.getString(R.string.travel_error_no_model_found), ShadowToast.getTextOfLatestToast());
        field.setText("Bogota, El Dorado (BOG)");
        origin.findViewById(R.id.check_search).performClick();
        idle();
        assertEquals(2, searchStep().getArguments().getInt("KEY_TRAVEL_TYPE"));

        searchStep().getView().findViewById(R.id.up_arrow).performClick();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.dragView));
        // up_arrow closes the whole panel: dragView is empty and one back stack entry is left.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void departureAfterTheReturnIsRefusedWithARedReturnDate() throws Exception {
        home.findViewById(R.id.book_flights).performClick();
        idle();
        choose("Bog", "Bogota, El Dorado (BOG)");
        choose("Mia", "Miami International (MIA)");
        // Turning zero rows leaves each day wheel where it starts.
        pickDates(0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.back_search).performClick();
        idle();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.departure_date).performClick();
        idle();
        Dialog departure = ShadowDialog.getLatestDialog();
        // Moving the departure a month later puts it after the return; when the month wheel takes
        // no touch (a single item), the year wheel is turned instead.
        if (!turn(departure.findViewById(R.id.month_pv), 1)) {
            turn(departure.findViewById(R.id.year_pv), 1);
        }
        departure.findViewById(R.id.check_search).performClick();
        idle();

        // The red background is checked through the resource id the drawable's shadow records as
        // its source.
        assertEquals(R.drawable.round_corner_red,
                shadowOf(form.findViewById(R.id.return_date).getBackground()).getCreatedFromResId());
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened.isShowing());
        assertEquals(home.getString(R.string.return_date),
                ((TextView) reopened.findViewById(R.id.date_picker_title)).getText().toString());
        // The return-date picker is open again with its title, and the panel stays on
        // DateSelectionFragment.
        assertTrue(searchStep() instanceof DateSelectionFragment);
    }

    // ---- steps a user takes ----

    private static void idle() {
        // Runs everything already due on the main looper without moving its clock; steps that wait
        // for a delay use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the query into the search dialog on screen and taps the suggestion naming the place. */
    private static void choose(String query, String place) throws Exception {
        // Works on the latest dialog, so the caller must have a search dialog on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_search)).setText(query);
        RecyclerView list = dialog.findViewById(R.id.rv_search_suggestion);
        // Suggestions arrive from the backend, so the row is polled until it is listed.
        LoginSteps.waitFor(() -> row(list, place) != null);
        // The row is looked up again because the waited condition does not keep the view it found.
        row(list, place).performClick();
        idle();
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so a 1000 by 2000
     * pass is forced on every call. Only rows that fit in that height are searched, and null means
     * the place is not listed yet.
     */
    private static View row(RecyclerView list, String place) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold an airport_text_view; the match is on its full text.
            TextView text = list.getChildAt(i).findViewById(R.id.airport_text_view);
            if (text.getText().toString().equals(place)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Drags a wheel by the given number of rows (positive: to later items) and lets it settle.
     * False when the wheel takes no touch (a single item).
     */
    private static boolean turn(DatePickerView wheel, int rows) throws Exception {
        // The drag per row is a fixed share of the wheel height, height/8/2.2*2.8, about 0.159 of
        // it: 127 for a wheel 800 high.
        float row = wheel.getHeight() / 8f / 2.2f * 2.8f;
        // The drag starts at the wheel's vertical middle, with x fixed at 10; every event uses the
        // same timestamp.
        float y = wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // If the wheel does not consume ACTION_DOWN, no moves are sent and the caller gets false.
        if (!wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0))) {
            return false;
        }
        for (int i = 0; i < Math.abs(rows); i++) {
            // For positive rows the finger moves up (y decreases), toward later items; with rows 0
            // the loop sends nothing.
            y -= Math.signum(rows) * row;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // A last move of a fifth of a row more in the same direction comes before ACTION_UP; with
        // rows 0 the signum is 0, so the finger stays put.
        y -= Math.signum(rows) * row / 5;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        // The wheel settles on its own timer and reports the item it stops on when its task ends.
        LoginSteps.waitFor(() -> ReflectionHelpers.getField(wheel, "scrollTask") == null);
        return true;
    }

    /**
     * Opens the departure date, turns its day wheel and checks; the return date opens on its own.
     * Gives the dates the form then shows, as the searches send them (yyyy-MM-dd).
     */
    private static String[] pickDates(int departureDays, int returnDays) throws Exception {
        // The form dialog on top at the call is kept, because its date fields are read at the end,
        // after both pickers have closed.
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.departure_date).performClick();
        idle();
        Dialog departure = ShadowDialog.getLatestDialog();
        turn(departure.findViewById(R.id.day_pv), departureDays);
        departure.findViewById(R.id.check_search).performClick();
        idle();
        // The return picker opens by itself after the departure check, so it is now the latest
        // dialog.
        Dialog ret = ShadowDialog.getLatestDialog();
        turn(ret.findViewById(R.id.day_pv), returnDays);
        ret.findViewById(R.id.check_search).performClick();
        idle();
        // The dates are read from the form's fields, not the pickers, so they are exactly what the
        // form shows.
        return new String[] {sent(form.findViewById(R.id.departure_date)), sent(form.findViewById(R.id.return_date))};
    }

    private static String sent(TextView field) {
        // Text shown as dd/MM/yyyy splits into [dd, MM, yyyy], which is rejoined in reverse as
        // yyyy-MM-dd; text with fewer than two slashes throws ArrayIndexOutOfBoundsException.
        String[] dayMonthYear = field.getText().toString().split("/");
        return dayMonthYear[2] + "-" + dayMonthYear[1] + "-" + dayMonthYear[0];
    }

    private Fragment searchStep() {
        // The fragment in the sliding panel's dragView, or null once the panel is closed.
        return home.getSupportFragmentManager().findFragmentById(R.id.dragView);
    }

    /** The pay screen launchScreen opened (request 565) for the purchase the travel proxy answered. */
    private Intent payScreen() throws Exception {
        // Polls until HomeActivity has started something for result; peek leaves it queued for the
        // next line.
        LoginSteps.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(565, started.requestCode);
        assertEquals(VOPPayScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** The params of the search (of this action) the stand-in opened the pay screen's purchase for. */
    private JsonObject searchOf(Intent payScreen, String action) {
        // The purchaseId extra ties the pay screen to the search the backend recorded; an action
        // mismatch fails before the params are returned.
        JsonObject search = backend.getTravelSearch(payScreen.getStringExtra("purchaseId"));
        assertEquals(action, search.get("action").getAsString());
        return search.getAsJsonObject("params");
    }

    private int sectionSearches() {
        // Counts the POST /sectionSearch entries in the backend's request log.
        int count = 0;
        for (String request : backend.getRequests()) {
            count += request.equals("POST /sectionSearch") ? 1 : 0;
        }
        return count;
    }

    /**
     * True when any FirebaseAnalytics log line starts with the given text; ShadowLog keeps every
     * line logged during the test.
     */
    private static boolean logged(String analytics) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(analytics)) {
                return true;
            }
        }
        return false;
    }
}
