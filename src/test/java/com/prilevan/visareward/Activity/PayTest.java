/*
 * Tests the payment screens under Robolectric against BankBackendServer, which LoginSteps starts
 * per test and which holds one account with one card, 1500 points and one approved purchase. The
 * static helpers chain the screens as a user would. openSummaryFromQuestions logs in and walks the
 * home screen's question list to the transaction summary. next turns the last activity a screen
 * started into a built, set-up activity. returnResult feeds a finished child's result back to its
 * parent. scanToPay hands a barcode straight to the scanner's processor to reach the pay screen.
 * Tests then check what the screens show and what the backend recorded: points, purchase status,
 * cards and token.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.internal.AppSession;
import com.evdedex.internal.Barcode;
import com.evdedex.internal.ChatHeadActions;
import com.nordevo.visaonepocket.VOPAddCardActivity;
import com.nordevo.visaonepocket.VOPDateRangeActivity;
import com.nordevo.visaonepocket.VOPDateSelectFragment;
import com.nordevo.visaonepocket.VOPPayScreenActivity;
import com.nordevo.visaonepocket.VOPPaymentActivity;
import com.nordevo.visaonepocket.VOPTransactionFullHistoryActivity;
import com.nordevo.visaonepocket.VOPTransactionSummaryActivity;
import com.nordevo.visaonepocket.qrscan.VOPQRScanActivity;
import com.nordevo.visaonepocket.transactiondetail.VOPTransactionDetailActivity;
import com.prilevan.stubs.BankBackendServer;
import com.visareward.creditcardlibrary.library.CreditCardForm;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The payment screens, reached from the home screen's question tree after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PayTest {
    /**
     * Every test logs in as this account, the one the backend already knows.
     */
    static final String EMAIL = BankBackendServer.KNOWN_EMAIL;
    private BankBackendServer backend;

    @Before
    public void start() throws Exception {
        // each test is a new app process: no purchase session is left from the one before
        ReflectionHelpers.setStaticField(AppSession.class, "instance", null);
        // The static selection and init flag are reset along with the instance; otherwise a test
        // would start from the previous test's purchase state.
        AppSession.selectedIndex = -1;
        AppSession.initialized = false;
        // Each test gets a fresh backend. The fixture below is what the assertions rely on: for
        // example, 1500 points show as "1,500", and the single card's bin 411111 is what the
        // summary's card list shows.
        backend = LoginSteps.startBackend();
        backend.addCard(EMAIL, "card-1", "tok-card-1", "411111", "Visa Clasica", true);
        backend.setPoints(EMAIL, 1500);
        // Status "2" shows as approved and "3" as declined in
        // summaryRowOpensItsDetailWithTheStatusTimeAndTotal. Purchases still to be paid are added
        // with "1", and backend checks show a cancelled payment leaves them at "1".
        backend.addPurchase(EMAIL, "H-1", "25.00", "USD", "Cafe Central", "2", "2026-11-20 12:40:00");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Home → "I have a question" → points → "check my points": the summary the question tree opens. */
    static VOPTransactionSummaryActivity openSummaryFromQuestions(BankBackendServer backend) throws Exception {
        // Logs in, opens the question list and clicks two questions by their displayed titles.
        HomeActivity home = LoginSteps.logInToHome(backend);
        home.findViewById(R.id.have_question).performClick();
        clickQuestion(home, home.getString(R.string.points_question));
        clickQuestion(home, home.getString(R.string.check_points_question));
        VOPTransactionSummaryActivity summary = next(home, VOPTransactionSummaryActivity.class);
        // the summary loads the latest purchases on create and again on resume: both answers in
        long settled = System.currentTimeMillis() + 500;
        LoginSteps.waitFor(() -> backend.getRequests().stream().filter("POST /purchases"::equals).count() >= 2
                && System.currentTimeMillis() > settled);
        // Either the list or the empty view turns visible once the purchases are bound.
        LoginSteps.waitFor(() -> summary.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE
                || summary.findViewById(R.id.transaction_empty_view).getVisibility() == View.VISIBLE);
        return summary;
    }

    static void clickQuestion(Activity home, String title) throws Exception {
        // The question list fills asynchronously, so the wait is for a row with that title before
        // the click.
        LoginSteps.waitFor(() -> questionButton(home, title) != null);
        questionButton(home, title).performClick();
    }

    /**
     * Looks only at the RecyclerView's bound children, so an unbound row is not found; it also
     * returns null while the list view is absent. contentEquals lets a styled CharSequence match
     * the plain title.
     */
    private static View questionButton(Activity home, String title) {
        RecyclerView list = home.findViewById(R.id.questionList);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.itemButton);
            if (button != null && title.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /** The activity that from started last, built from its intent and set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peek waits without using up the start; get then removes it, so the next call sees the
        // following start. The activity is built from the captured intent so its extras reach it.
        LoginSteps.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result to the parent that started it. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Only a finishing child has a final result. receiveResult uses the child's intent to find
        // the request the parent started it with and delivers the code and data to the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Summary → QR icon → the scanner reads the purchase's code → the pay screen with the purchase loaded. */
    static VOPPayScreenActivity scanToPay(VOPTransactionSummaryActivity summary, String purchaseId) throws Exception {
        summary.findViewById(R.id.vop_qr_scan_icon).performClick();
        VOPQRScanActivity scan = next(summary, VOPQRScanActivity.class);
        // A single barcode whose value is the purchase id goes straight to the scanner's
        // processor; the rect is only its bounds.
        scan.processor.receiveDetections(Collections.singletonMap(1, new Barcode(purchaseId, new Rect(10, 10, 200, 200))));
        // The scanner finishes with the id, and the summary, given that result, starts the pay
        // screen.
        returnResult(scan, summary);
        VOPPayScreenActivity pay = next(summary, VOPPayScreenActivity.class);
        // Returns when the pay content shows or when the screen finishes; an id of no purchase
        // finishes it.
        LoginSteps.waitFor(() -> pay.findViewById(R.id.content_pay).getVisibility() == View.VISIBLE || pay.isFinishing());
        return pay;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Collects depth-first, in view-tree order, and only from shown TextViews. Hidden text is
        // left out, and row order can be compared by index.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void purchasePaidWithPointsAndCardShowsApprovedDetailAndLowerBalance() throws Exception {
        // P-100 costs 80.00, more than the 1500 points can cover.
        backend.addPurchase(EMAIL, "P-100", "80.00", "USD", "Tienda Norte", "1", "2026-12-01 09:00:00");
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        assertEquals("1,500", text(summary, R.id.points_amount));
        assertTrue(texts(summary.findViewById(R.id.recycler_view)).contains("Cafe Central"));

        VOPPayScreenActivity pay = scanToPay(summary, "P-100");
        // 1500 points of 0.01 pay 15.00 of the 80.00; the card pays the rest
        assertEquals("8,000", text(pay, R.id.total_price_in_points));
        assertEquals("1,500", text(pay, R.id.points_amount));
        // The card pays 80.00 − 15.00 = 65.00; contains keeps the check independent of the
        // amount's format.
        assertTrue(text(pay, R.id.card_amount).contains("65"));
        // Taken before paying, so the detail's day can be matched to either this moment or the end
        // of the test.
        Date paidFrom = new Date();
        pay.findViewById(R.id.confirm_button).performClick();

        VOPPaymentActivity payment = next(pay, VOPPaymentActivity.class);
        LoginSteps.waitFor(() -> payment.findViewById(R.id.transaction_okay_layout).getVisibility() == View.VISIBLE
                || payment.findViewById(R.id.transaction_declined_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.transaction_okay_layout).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.more).getVisibility());
        // The backend spent all 1500 points.
        assertEquals(0, backend.getPoints(EMAIL));

        payment.findViewById(R.id.transaction_details_button).performClick();
        // Opening the details ends the pay screen as well.
        LoginSteps.waitFor(pay::isFinishing);
        VOPTransactionDetailActivity detail = next(payment, VOPTransactionDetailActivity.class);
        assertEquals("Tienda Norte", text(detail, R.id.vop_transaction_detail_tv_merchant_name));
        assertEquals("P-100", text(detail, R.id.vop_transaction_detail_tv_transaction_id));
        assertTrue(text(detail, R.id.vop_transaction_detail_tv_total).contains("80"));
        // The card shows as "Visa Tarjeta **** " followed by its last digits.
        assertTrue(text(detail, R.id.vop_transaction_detail_tv_credit_card_brand_last_4).startsWith("Visa Tarjeta **** "));

        detail.findViewById(R.id.vop_transaction_detail_btn_summary).performClick();
        // The detail's summary button finishes it. Each finished screen's result is then passed up
        // by hand, so the summary receives the chain's result and reloads.
        returnResult(detail, payment);
        returnResult(payment, pay);
        returnResult(pay, summary);
        LoginSteps.waitFor(() -> text(summary, R.id.points_amount).equals("0")
                && texts(summary.findViewById(R.id.recycler_view)).contains("Tienda Norte"));
        List<String> rows = texts(summary.findViewById(R.id.recycler_view));
        // Row order follows the view tree, so the newer purchase must come above Cafe Central.
        assertTrue(rows.indexOf("Tienda Norte") < rows.indexOf("Cafe Central"));

        // the history row's detail: the day it was paid and the card it was paid with
        RecyclerView list = summary.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks the row holding Tienda Norte to open its own detail.
            if (texts(list.getChildAt(i)).contains("Tienda Norte")) {
                list.getChildAt(i).performClick();
            }
        }
        VOPTransactionDetailActivity row = next(summary, VOPTransactionDetailActivity.class);
        // Locale.US keeps the month name in English whatever the default locale is.
        SimpleDateFormat day = new SimpleDateFormat("MMM / dd / yyyy", Locale.US);
        assertTrue(Arrays.asList(day.format(paidFrom), day.format(new Date()))
                .contains(text(row, R.id.vop_transaction_detail_status_box_tv_transaction_day)));
        assertTrue(text(row, R.id.vop_transaction_detail_tv_credit_card_brand_last_4).startsWith("Visa Tarjeta **** "));
    }

    @Test
    public void promoLinkOfASlideOpensThePayScreenWithItsPurchase() throws Exception {
        for (String language : new String[]{"ES", "EN"}) {
            // Both languages' slides are replaced, so the first slide is this offer whichever
            // language the home screen shows.
            backend.clearPromoSlides(language);
            backend.addPromoSlide(language, "YES", "promo_3.png", backend.addPromoOffer("OFFER-1", "45.00", "USD", "Hotel del Mar"));
        }
        HomeActivity home = LoginSteps.logInToHome(backend);
        // The link button of the pager's first slide starts the pay screen.
        HomeTest.slide(home.findViewById(R.id.pager), 0).findViewById(R.id.btnUrl).performClick();
        VOPPayScreenActivity pay = next(home, VOPPayScreenActivity.class);
        LoginSteps.waitFor(() -> pay.findViewById(R.id.content_pay).getVisibility() == View.VISIBLE || pay.isFinishing());
        // the purchase the link opened for this account, 45.00 at 0.01 a point
        assertEquals("1", backend.getPurchaseStatus(pay.getIntent().getStringExtra("purchaseId")));
        // 45.00 at 0.01 a point is 4,500 points.
        assertEquals("4,500", text(pay, R.id.total_price_in_points));
    }

    @Test
    public void purchaseTheIssuerDeclinesShowsItsCodeAndKeepsThePoints() throws Exception {
        backend.addPurchase(EMAIL, "P-200", "40.00", "USD", "Tienda Sur", "1", "2026-12-02 09:00:00");
        // The backend will decline P-200 with code "05" and this message.
        backend.declinePurchase("P-200", "05", "Fondos insuficientes");
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        VOPPayScreenActivity pay = scanToPay(summary, "P-200");
        // This path pays through tap_to_pay_button instead of confirm_button.
        pay.findViewById(R.id.tap_to_pay_button).performClick();

        VOPPaymentActivity payment = next(pay, VOPPaymentActivity.class);
        LoginSteps.waitFor(() -> payment.findViewById(R.id.transaction_declined_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, payment.findViewById(R.id.transaction_okay_layout).getVisibility());
        // The decline code and message land in the error_code and reference_id fields.
        assertEquals("05", text(payment, R.id.error_code_content));
        assertEquals("Fondos insuficientes", text(payment, R.id.reference_id_content));
        // A declined payment leaves the 1500 points untouched.
        assertEquals(1500, backend.getPoints(EMAIL));

        payment.findViewById(R.id.try_again_button).performClick();
        // Try again only finishes the payment screen, leaving the pay screen open behind it.
        assertTrue(payment.isFinishing());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void historyPagesThroughTwentyFivePurchasesTenAtATime() throws Exception {
        // 24 purchases, H-2 to H-25 on days 1 to 24, plus H-1 make 25 in all. Amounts run from
        // "11.00" for day 1 to "124.00" for day 24.
        for (int day = 1; day <= 24; day++) {
            backend.addPurchase(EMAIL, "H-" + (day + 1), "1" + day + ".00", "USD", "Comercio " + day, "2",
                    String.format("2026-10-%02d 12:00:00", day));
        }
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        summary.findViewById(R.id.view_all_button).performClick();
        VOPTransactionFullHistoryActivity history = next(summary, VOPTransactionFullHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.transaction_history_recycler_view);
        // the ten purchases of the summary, one day each: a date row and a purchase row per day
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the last row loads one more page of ten purchases each time: 20 rows become
        // 40, then 50 for the last five purchases. The equality shows no extra page was added.
        for (int expected : new int[]{40, 50}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            LoginSteps.waitFor(() -> list.getAdapter().getItemCount() >= expected);
            assertEquals(expected, list.getAdapter().getItemCount());
        }
        // newest first: the last row is the oldest purchase, and no page came twice
        list.scrollToPosition(49);
        LoginSteps.waitFor(() -> texts(list).contains("Comercio 1"));
        // AppSession's cards list holds the loaded purchases; 25 distinct ids means every
        // purchase, H-1 included, was loaded.
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (com.evdedex.internal.Purchase purchase : AppSession.getInstance().cards) {
            ids.add(purchase.purchaseId);
        }
        assertEquals(25, ids.size());
    }

    @Test
    public void payScreenKeepsThePointsWithinTheirLimitsAndCancels() throws Exception {
        backend.addPurchase(EMAIL, "P-300", "80.00", "USD", "Tienda Este", "1", "2026-12-03 09:00:00");
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);

        // a code of no purchase of the account: the pay screen cancels
        VOPPayScreenActivity unknown = scanToPay(summary, "P-999");
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());

        VOPPayScreenActivity pay = scanToPay(summary, "P-300");
        SeekBar seek = pay.findViewById(R.id.seek_bar);
        // Taken from the shadow so the end of a drag can be reported; setProgress alone does not
        // call onStopTrackingTouch.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // past the balance: held at the 1500 points there are, with the alert
        seek.setProgress(5000);
        assertEquals(1500, seek.getProgress());
        assertEquals(pay.getString(R.string.mimimum_points_additional), text(pay, R.id.message_alert));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.alert_layout).getVisibility());
        // 50 points are worth 0.50, one unit or less: back to none, the card pays all
        seek.setProgress(50);
        drag.onStopTrackingTouch(seek);
        // Checked after the drag's end is reported: 50 points are worth 0.50, so the bar returns
        // to 0 and the card pays the whole 80.00.
        assertEquals(0, seek.getProgress());
        assertEquals(pay.getString(R.string.applicable_minimum_points), text(pay, R.id.message_alert));
        assertTrue(text(pay, R.id.card_amount).contains("80"));

        // back asks first; Yes leaves without paying
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back only opens a confirmation dialog, so the screen stays open.
        assertTrue(!pay.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(pay.isFinishing());
        // Leaving through Yes pays nothing, so the purchase stays at "1".
        assertEquals("1", backend.getPurchaseStatus("P-300"));
    }

    @Test
    public void summaryRowOpensItsDetailWithTheStatusTimeAndTotal() throws Exception {
        // H-2 with status "3" at 16:30 is the declined row.
        backend.addPurchase(EMAIL, "H-2", "12.00", "USD", "Libreria", "3", "2026-11-25 16:30:00");
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        // the declined row shows its total too; the purchase paid at 12:40 is in the afternoon
        for (Object[] row : new Object[][]{{"Libreria", "H-2", R.string.vop_declined, "04 : 30 : 00 PM", "12.00"},
                {"Cafe Central", "H-1", R.string.vop_approved, "12 : 40 : 00 PM", "25.00"}}) {
            // Each row holds the merchant, id, status string resource, shown time and total. 16:30
            // shows as "04 : 30 : 00 PM" and 12:40 as "12 : 40 : 00 PM".
            RecyclerView list = summary.findViewById(R.id.recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Clicks the summary row holding this merchant, which starts its detail.
                if (texts(list.getChildAt(i)).contains((String) row[0])) {
                    list.getChildAt(i).performClick();
                }
            }
            VOPTransactionDetailActivity detail = next(summary, VOPTransactionDetailActivity.class);
            assertEquals(row[0], text(detail, R.id.vop_transaction_detail_tv_merchant_name));
            assertEquals(row[1], text(detail, R.id.vop_transaction_detail_status_box_tv_transaction_id));
            assertEquals(detail.getString((Integer) row[2]),
                    text(detail, R.id.vop_transaction_detail_status_box_tv_status));
            // A detail opened from the summary shows the back button and hides the summary button,
            // unlike the detail opened after paying.
            assertEquals(View.VISIBLE, detail.findViewById(R.id.vop_transaction_detail_toolbar_btn_back).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.vop_transaction_detail_btn_summary).getVisibility());
            assertEquals(row[3], text(detail, R.id.vop_transaction_detail_status_box_tv_transaction_time));
            assertTrue(text(detail, R.id.vop_transaction_detail_tv_total).contains((String) row[4]));
        }
    }

    @Test
    public void historyDateRangeIsThisMonthOrAPickedRange() throws Exception {
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        summary.findViewById(R.id.view_all_button).performClick();
        VOPTransactionFullHistoryActivity history = next(summary, VOPTransactionFullHistoryActivity.class);

        // nothing chosen: cancelled
        history.findViewById(R.id.date_icon).performClick();
        VOPDateRangeActivity range = next(history, VOPDateRangeActivity.class);
        // Confirming with nothing chosen ends the range screen with RESULT_CANCELED.
        range.findViewById(R.id.check_icon).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(range).getResultCode());

        history.findViewById(R.id.date_icon).performClick();
        range = next(history, VOPDateRangeActivity.class);
        range.findViewById(R.id.this_month_radio_button).performClick();
        range.findViewById(R.id.check_icon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        // This month comes back as selection 1, with a dates list whose first date is the 1st of
        // the month.
        assertEquals(1, shadowOf(range).getResultIntent().getIntExtra("selection", 0));
        List<Date> month = (List<Date>) shadowOf(range).getResultIntent().getSerializableExtra("dates");
        Calendar first = Calendar.getInstance();
        first.setTime(month.get(0));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        returnResult(range, history);

        // a range picked on the calendar (the week it proposes) comes back as selection 3
        history.findViewById(R.id.date_icon).performClick();
        VOPDateRangeActivity picker = next(history, VOPDateRangeActivity.class);
        // Choosing a custom range shows the date_select_fragment calendar, which is waited for
        // along with its view.
        picker.findViewById(R.id.date_range_radio_button).performClick();
        LoginSteps.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("date_select_fragment") != null);
        VOPDateSelectFragment calendar = (VOPDateSelectFragment) picker.getSupportFragmentManager().findFragmentByTag("date_select_fragment");
        LoginSteps.waitFor(() -> calendar.getView() != null);
        // The calendar's own check accepts the range it proposes, and the screen's check then
        // returns selection 3.
        calendar.getView().findViewById(R.id.check_icon).performClick();
        picker.findViewById(R.id.check_icon).performClick();
        assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("selection", 0));
        List<Date> picked = (List<Date>) shadowOf(picker).getResultIntent().getSerializableExtra("dates");
        // The two dates are 7 days apart: the millisecond difference divided by 86,400,000.
        assertEquals(7, (picked.get(1).getTime() - picked.get(0).getTime()) / (24 * 3600 * 1000L));
    }

    @Test
    public void cardAddedFromTheSummaryJoinsTheAccountsCards() throws Exception {
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        summary.findViewById(R.id.add_credit_card).performClick();
        VOPAddCardActivity add = next(summary, VOPAddCardActivity.class);
        // The add screen shows its card form in a dialog, reached through ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        CreditCardForm form = dialog.findViewById(R.id.credit_card_form);
        // too short a number: the form says so and nothing is sent
        ((EditText) form.getChildAt(0)).setText("4111");
        // A 4-digit number shows text_error, and the test expects nothing to be sent.
        dialog.findViewById(R.id.check_creditCard).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_error).getVisibility());

        ((EditText) form.getChildAt(0)).setText("4012888888881881");
        ((EditText) form.getChildAt(1)).setText("08/29");
        // A full number and an expiry save the card. The activity finishes, the backend account
        // holds two cards, and the session's list gains it second, with bin 401288 from its first
        // six digits.
        dialog.findViewById(R.id.check_creditCard).performClick();
        LoginSteps.waitFor(add::isFinishing);
        assertEquals(2, backend.getAccount(EMAIL).cards.size());
        assertEquals(2, AppSession.getInstance().transaction.creditCards.size());
        assertEquals("401288", AppSession.getInstance().transaction.creditCards.get(1).bin);
    }

    /** The flights page the home screen opens; its bridge names the purchase the page sold. */
    static WebActivity openWebPage(BankBackendServer backend) throws Exception {
        // The static openWebPage starts the web screen without an activity at hand, so its intent
        // is taken from the application's started activities.
        HomeActivity.openWebPage(backend.getBaseUrl() + "web/flights", "Vuelos");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void purchaseFromThePageBridgeLogsInItselfAndPaysWithPointsOnly() throws Exception {
        backend.addPurchase(EMAIL, "P-400", "10.00", "USD", "Aerolinea", "1", "2026-12-04 09:00:00");
        LoginSteps.logInToHome(backend);
        WebActivity web = openWebPage(backend);
        // The page's bridge message names the purchase under key "a", and the web screen starts
        // the pay screen for it.
        web.onMessage("{\"a\":\"P-400\"}");
        VOPPayScreenActivity pay = next(web, VOPPayScreenActivity.class);
        LoginSteps.waitFor(() -> pay.findViewById(R.id.content_pay).getVisibility() == View.VISIBLE);
        // 10.00 is 1000 points of the 1500: points pay it all
        assertEquals("1,000", text(pay, R.id.points_amount));
        assertEquals("500", text(pay, R.id.user_points));
        pay.findViewById(R.id.confirm_button).performClick();

        VOPPaymentActivity payment = next(pay, VOPPaymentActivity.class);
        LoginSteps.waitFor(() -> payment.findViewById(R.id.transaction_okay_layout).getVisibility() == View.VISIBLE);
        // Points paid the whole amount, so the points total shows and the card total is hidden.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.total_points).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.total_card).getVisibility());
        // The backend kept 500 of the 1500 points.
        assertEquals(500, backend.getPoints(EMAIL));
        payment.findViewById(R.id.transaction_details_button).performClick();
        assertTrue(payment.isFinishing());
        VOPTransactionDetailActivity detail = next(payment, VOPTransactionDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.vop_transaction_detail_tv_credit_card_total).getVisibility());
        detail.findViewById(R.id.vop_transaction_detail_btn_summary).performClick();
        // After a bridge payment the summary button ends the detail with result code 100 and
        // starts the summary itself.
        assertEquals(100, shadowOf(detail).getResultCode());
        VOPTransactionSummaryActivity summary = next(detail, VOPTransactionSummaryActivity.class);
        LoginSteps.waitFor(() -> texts(summary.findViewById(R.id.recycler_view)).contains("Aerolinea"));
    }

    @Test
    public void purchaseScreensOfOneSessionKeepItsTokenUntilLogoutClosesIt() throws Exception {
        backend.addPurchase(EMAIL, "P-600", "10.00", "USD", "Aerolinea", "1", "2026-12-05 09:00:00");
        // The summary is opened first, and the bridge payment then runs in the same purchase
        // session.
        openSummaryFromQuestions(backend);
        WebActivity web = openWebPage(backend);
        web.onMessage("{\"a\":\"P-600\"}");
        VOPPayScreenActivity pay = next(web, VOPPayScreenActivity.class);
        LoginSteps.waitFor(() -> pay.findViewById(R.id.content_pay).getVisibility() == View.VISIBLE);
        assertEquals("1,000", text(pay, R.id.points_amount));

        // The chat head's settings PendingIntent is sent, and the main looper is idled so the
        // start reaches the application's started activities.
        ChatHeadActions.getInstance().settingsIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Logout returns to MainActivity, and the backend no longer holds a token for the account.
        settings.findViewById(R.id.logout).performClick();
        LoginSteps.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(backend.getAccount(EMAIL).token);
    }

    @Test
    public void sessionTheBankNoLongerKnowsEndsThePayScreenAndRestartsTheApp() throws Exception {
        backend.addPurchase(EMAIL, "P-500", "10.00", "USD", "Aerolinea", "1", "2026-12-04 09:00:00");
        LoginSteps.logInToHome(backend);
        WebActivity web = openWebPage(backend);
        // Replacing the backend's token means the token the app holds no longer matches.
        backend.getAccount(EMAIL).token = "ended-elsewhere";
        web.onMessage("{\"a\":\"P-500\"}");
        VOPPayScreenActivity pay = next(web, VOPPayScreenActivity.class);
        LoginSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The pay screen reports the unknown session in a dialog; Yes ends both screens and
        // restarts from MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // the caller's listener got 100: the app starts again from its main screen
        assertTrue(pay.isFinishing());
        assertTrue(web.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The purchase stays unpaid at "1".
        assertEquals("1", backend.getPurchaseStatus("P-500"));
    }

    @Test
    public void summaryCardFrameTogglesTheCardListAndHistorySearchKeepsItsText() throws Exception {
        VOPTransactionSummaryActivity summary = openSummaryFromQuestions(backend);
        // Clicking the card frame swaps the purchase list for the card list, and a second click
        // swaps it back.
        summary.findViewById(R.id.handy_frame_layout).performClick();
        RecyclerView cards = summary.findViewById(R.id.handy_card_recycler_view);
        // The fixture has one card, so one row; its bin 411111 must appear in the row's text.
        LoginSteps.waitFor(() -> cards.getChildCount() == 1);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.handy_card_selection_layout).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.recycler_view).getVisibility());
        assertTrue(String.join(" ", texts(cards)).contains("411111"));
        summary.findViewById(R.id.handy_frame_layout).performClick();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.handy_card_selection_layout).getVisibility());

        summary.findViewById(R.id.view_all_button).performClick();
        VOPTransactionFullHistoryActivity history = next(summary, VOPTransactionFullHistoryActivity.class);
        EditText search = history.findViewById(R.id.search_edittext);
        // Any search text shows the cross icon, which clears the text and hides itself.
        search.setText("Cafe");
        assertEquals(View.VISIBLE, history.findViewById(R.id.cross_icon).getVisibility());
        history.findViewById(R.id.cross_icon).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.cross_icon).getVisibility());
    }
}
