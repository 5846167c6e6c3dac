/*
 * Robolectric tests that reach the web screen the way a user does: each run starts a fresh stub
 * backend, logs in to home, opens settings and clicks the terms item, then builds WebActivity from
 * the intent that click started. The tests then act on the page themselves, through the shadow
 * WebView's client, views found by tag and the JavaScript interface, and read each screen the app
 * opens from Robolectric's queues of started intents. The backend is shared by setup, the tests
 * and teardown, so it is stopped after every test.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evdedex.internal.AppSession;
import com.evdedex.internal.JsBridge;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** WebActivity, opened from the settings' terms: loading, the chat-head menu, the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private BankBackendServer backend;
    private WebActivity web;

    @Before
    public void openTerms() throws Exception {
        backend = LoginSteps.startBackend();
        HomeActivity home = LoginSteps.logInToHome(backend);
        SettingsActivity settings = SettingsTest.openSettings(home);
        settings.findViewById(R.id.termsPreferecence).performClick();
        // Taking this intent off the application's queue means later started() calls see only what
        // the web screen itself starts.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // setup() runs create, start and resume, so the page load and its progress dialog have
        // already begun when a test starts.
        web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
    }

    @After
    public void stopBackend() {
        // Each @Before starts a new backend, so each one is stopped here.
        backend.stop();
    }

    /**
     * Each call removes one intent from the queue, so calls read screens in the order they were
     * started. With none left it returns null, and the caller's getComponent throws.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void termsPageLoadsWithProgressAndHttpOnly() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(backend.getBaseUrl() + "web/terms?lang=en", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.back_web).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.forward_web).getVisibility());

        // Robolectric's WebView loads nothing and fires no callbacks, so the test ends the load
        // itself to see the dialog dismissed.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertFalse(progress.isShowing());
        // true means the client keeps the market: link away from the WebView; false leaves the
        // https link for the WebView to load.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/"));

        web.findViewById(R.id.button_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void chatHeadMenuOpensSettingsChatAndPurchases() throws Exception {
        View head = web.findViewById(R.id.web_container);
        // The chat-head buttons are found by tag inside the container; each click starts one
        // screen, read in turn by started().
        head.findViewWithTag("ASettings").performClick();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        head.findViewWithTag("AMenu").performClick();
        assertEquals(ChatEvdedexActivity.class.getName(), started().getComponent().getClassName());
        head.findViewWithTag("AMenuOp").performClick();
        // This screen is started for a result, so it is read from the activity's shadow, not from
        // the application queue that started() reads.
        ShadowActivity.IntentForResult purchase = shadowOf(web).getNextStartedActivityForResult();
        assertTrue(purchase.intent.getComponent().getClassName().startsWith("com.nordevo.visaonepocket."));
        assertEquals(555, purchase.requestCode);
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageMessageOpensItsPurchaseAndStatus100Restarts() throws Exception {
        WebView first = web.findViewById(R.id.web_view);
        ((JsBridge) shadowOf(first).getJavascriptInterface("androidProxy")).postMessage("{\"a\":\"PUR-7\"}");
        // Drains the work queued on the main looper, so the message's handling has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult purchase = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(555, purchase.requestCode);
        assertEquals("PUR-7", purchase.intent.getStringExtra("purchaseId"));
        // The message swaps in a new WebView, which loads the terms URL again.
        assertNotSame(first, web.webView);
        assertEquals(backend.getBaseUrl() + "web/terms?lang=en", shadowOf(web.webView).getLastLoadedUrl());
        // The points are set before the result is delivered, so that home's points text, which
        // waitFor polls, can reach 700.
        backend.setPoints(BankBackendServer.KNOWN_EMAIL, 700);
        shadowOf(web).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        LoginSteps.waitFor(() -> HomeActivity.yourPointsView.getText().toString().equals("Tienes 700 puntos"));

        // Status 100 from the session's listener sends the app back to MainActivity and finishes
        // this screen.
        AppSession.getInstance().statusListener.onStatusChanged(100);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
