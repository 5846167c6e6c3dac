/*
 * Shows one web page in a WebView, with a toolbar title, an app back button and in-page back and
 * forward buttons whose icons follow the WebView history. The intent supplies the URL, the title
 * and a TATA flag. The flag picks the layout and, when set, wires a chat-head menu that opens
 * settings, chat or a purchase flow. Page scripts reach the activity through the androidProxy
 * bridge, whose messages start the purchase flow and rebuild the WebView on the starting URL. Both
 * purchase paths install a session status listener and share requestCode, which onActivityResult
 * uses to refresh the home points text.
 */
package com.prilevan.visareward.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.IntentFactory;
import com.evdedex.internal.JsBridge;
import com.evdedex.internal.KeyboardUtils;
import com.evdedex.internal.MenuItemListener;
import com.evdedex.internal.PageUrlBuilder;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.StatusListener;
import com.evdedex.internal.PurchaseMessage;
import com.evdedex.internal.WebNavigationListener;
import com.google.gson.Gson;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

import java.util.ArrayList;

public class WebActivity extends StatusBarAwareActivity implements JsBridge.OnMessageListener {

    /**
     * Starting address from the URL extra; onMessage reloads this same address after rebuilding
     * the WebView, not the page last shown.
     */
    String url;
    String title;
    /**
     * Read from the TATA extra, defaulting to false; it selects the layout, enables the chat-head
     * menu and makes returnToHome show the home header.
     */
    boolean isTata;
    Context context;
    /**
     * onMessage replaces this with a new instance, so code must read the field each time rather
     * than keep an old reference.
     */
    public WebView webView;
    RelativeLayout toolbar, webLayout;
    ArrayList<Fragment> pageHistory;
    PurchaseMessage purchaseMessage;
    ChatHeadContainer chatHead;
    WebNavigationListener navListener;
    private HomeActivity homeActivity;

    private ImageButton backButton, webBackButton, webForwardButton;
    private TextViewFont titleView;
    private ProgressDialog loadingDialog;

    boolean loaded = false;
    /**
     * Shared by both purchase launches; onActivityResult matches results against it.
     */
    int requestCode = 555;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swaps the nav icons between their active and plain forms; the WebViewClient calls it on
        // every page start and finish, by which time the buttons below have been looked up.
        navListener = new WebNavigationListener() {
            @Override
            public final void onCanGoBack(boolean enabled) {
                if (enabled) {
                    webBackButton.setImageResource(R.drawable.icon_nav_web_back_active);
                } else {
                    webBackButton.setImageResource(R.drawable.icon_nav_web_back);
                }
            }

            @Override
            public final void onCanGoForward(boolean enabled) {
                if (enabled) {
                    webForwardButton.setImageResource(R.drawable.icon_nav_web_forward_active);
                } else {
                    webForwardButton.setImageResource(R.drawable.icon_nav_web_forward);
                }
            }
        };

        context = this;
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE WEB");
        isTata = getIntent().getBooleanExtra("TATA", false);

        // Both layouts must hold the ids looked up below; web_container is only looked up when the
        // TATA layout is in use.
        if(isTata)
            setContentView(R.layout.fragment_web);
        else
            setContentView(R.layout.fragment_web_sintata);

        toolbar = (RelativeLayout) this.findViewById(R.id.toolbar);
        webLayout = this.findViewById(R.id.relative_web);
        backButton = this.findViewById(R.id.button_back);
        webBackButton = this.findViewById(R.id.back_web);
        webForwardButton = this.findViewById(R.id.forward_web);
        webView = this.findViewById(R.id.web_view);
        titleView = (TextViewFont) this.findViewById(R.id.title_toolbar);
        pageHistory = new ArrayList<>();
        // loadPage shows the loading dialog on context and installs the WebViewClient before
        // loading, so context has to be set first, as it is above.
        loadPage(url);
        configureWebView();

        // getClass() reports the runtime class, so this branch is taken only when the running
        // instance is a class of that name; the toolbar is then removed.
        if (this.getClass().getName().equals("com.prilevan.visareward.Activity.SettingsActivity")) {
            toolbar.setVisibility(View.GONE);
        } else if (title.equals(getString(R.string.terms_web_title))) {
            Drawable backImage = getResources().getDrawable(R.drawable.nav_back_icon);
            backImage = DrawableCompat.wrap(backImage);
            backButton.setImageDrawable(backImage);
            webBackButton.setVisibility(View.INVISIBLE);
            webBackButton.setVisibility(View.GONE);
            webForwardButton.setVisibility(View.INVISIBLE);
            webForwardButton.setVisibility(View.GONE);
        } else {
            Drawable backImage = getResources().getDrawable(R.drawable.icon_back_nav);
            backImage = DrawableCompat.wrap(backImage);
            backButton.setImageDrawable(backImage);
        }
        // chatHead is looked up only in TATA mode, so it stays null otherwise and is used only
        // inside this branch.
        if (isTata) {
            chatHead = this.findViewById(R.id.web_container);
            // The three tags passed here are the strings onMenuItemSelected later receives, so
            // they and the checks below must stay in step.
            chatHead.setupMenuItems(this, ContextCompat.getDrawable(this, R.drawable.alegra_bot_menu_settings), ContextCompat.getDrawable(this, R.drawable.close_menu_settings), "ASettings", ContextCompat.getDrawable(this, R.drawable.account_menu_settings), ContextCompat.getDrawable(this, R.drawable.account_menu_settings_inactive), "AMenu", ContextCompat.getDrawable(this, R.drawable.chat_menu_settings), ContextCompat.getDrawable(this, R.drawable.chat_menu_settings_inactive), "AMenuOp", ContextCompat.getDrawable(this, R.drawable.op_menu_settings), ContextCompat.getDrawable(this, R.drawable.op_menu_settings_inactive));
            chatHead.setListeneronMenuItem(new MenuItemListener() {
                @Override
                public final void onMenuItemSelected(String str) {
                    // c starts at a value no case handles, so a tag matching none of the three
                    // falls to default and does nothing; the hash switch only narrows the
                    // candidates, and equals confirms the exact tag.
                    char c = 65535;
                    switch (str.hashCode()) {
                        case -140690623:
                            if (str.equals("AMenuOp")) {
                                c = 2;
                            }
                            break;
                        case -21147772:
                            if (str.equals("ASettings")) {
                                c = 0;
                            }
                            break;
                        case 62423360:
                            if (str.equals("AMenu")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    // Each choice closes the menu before leaving; settings and chat open on top of
                    // this activity, while the purchase choice finishes this activity right after
                    // launching.
                    switch (c) {
                        case 0:
                            chatHead.closeMenu();
                            Intent settings = new Intent(WebActivity.this, SettingsActivity.class);
                            startActivity(settings);
                            return;
                        case 1:
                            chatHead.closeMenu();
                            Intent chat = new Intent(WebActivity.this, ChatEvdedexActivity.class);
                            startActivity(chat);
                            return;
                        case 2:
                            chatHead.closeMenu();
                            AppSession.getInstance().statusListener = new StatusListener() {
                                @Override
                                public final void onStatusChanged(int i) {
                                    // Only status 100 restarts to the main screen; any other value
                                    // is ignored.
                                    if (i == 100) {
                                        KeyboardUtils.restartToMain(WebActivity.this);
                                    }
                                }
                            };
                            // Uses the default page URL, unlike onMessage, which builds the URL
                            // from the message.
                            Intent purchaseIntent = IntentFactory.createPurchaseIntent(WebActivity.this, PageUrlBuilder.defaultUrl(context));
                            startActivityForResult(purchaseIntent, requestCode);
                            finish();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHome();
            }
        });
        // Title styling is set in code: blue, size 18 and AppBase's semibold face, which is
        // non-null only once AppBase.onCreate has run.
        titleView.setText(title);
        titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.regular_blue));
        titleView.setTextSize(18f);
        titleView.setTypeface(AppBase.getInstance().semiboldTypeface);

        webBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard turns a tap with no back history into a no-op.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        webForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

    }

    /**
     * Shows a non-cancelable spinner dialog, installs a fresh WebViewClient and starts the load;
     * only onPageFinished closes the dialog.
     */
    private void loadPage(String url) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.create();
        loadingDialog = ProgressDialog.show(this.context, null, null);
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
        // Tints the default spinner with a fixed color and shows it alone on a transparent window,
        // so only the spinner is visible.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"), PorterDuff.Mode.SRC_IN);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(progressBar);
        loadingDialog.setCancelable(false);
        webView.setWebViewClient(new WebViewClient() {

            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL, so links with any other
                // scheme, such as mailto: or tel:, go nowhere, while http and https load in place.
                return !url.startsWith("http:") && !url.startsWith("https:");
            }

            public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // History can change when a page starts, so both icons are refreshed here and
                // again when it finishes.
                navListener.onCanGoBack(webView.canGoBack());
                navListener.onCanGoForward(webView.canGoForward());
            }

            public final void onPageFinished(WebView webView, String url) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                navListener.onCanGoBack(webView.canGoBack());
                navListener.onCanGoForward(webView.canGoForward());
            }

            public final void onReceivedError(WebView webView, int i, String str, String str2) {
                // Hides the WebView instead of showing the error; nothing here shows it again
                // except the WebView swap in onMessage.
                WebActivity.this.webView.setVisibility(View.INVISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * In TATA mode HomeActivity.appContext2 must hold a HomeActivity, since it is cast and told to
     * show its header before this activity finishes.
     */
    final void returnToHome() {
        if (isTata) {
            homeActivity = (HomeActivity) HomeActivity.appContext2;
            homeActivity.showHeader();
            finish();
        }
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so that TATA mode still restores the home header.
        returnToHome();
    }

    /**
     * Reached through the androidProxy bridge with a JSON string that is parsed into
     * PurchaseMessage; its field a builds the purchase URL.
     */
    @Override
    public final void onMessage(String message) {
        purchaseMessage = new Gson().fromJson(message, PurchaseMessage.class);

        // Set before the purchase screen starts so a status change during that flow is seen; it
        // replaces any listener set earlier, including the one from the chat-head menu.
        AppSession.getInstance().statusListener = new StatusListener() {
            @Override
            public final void onStatusChanged(int i) {
                if (i == 100) {
                    KeyboardUtils.restartToMain(WebActivity.this);
                }
            }
        };
        Intent purchaseIntent = IntentFactory.createPurchaseIntent(WebActivity.this, PageUrlBuilder.buildUrl(context, purchaseMessage.a));
        // View work is posted to the UI thread because this callback is not assumed to run on it;
        // the purchase activity starts without waiting for the swap.
        runOnUiThread(new Runnable() {
            public final void run() {
                webLayout.removeView(webView);
                // The new WebView needs configureWebView again to get JavaScript, DOM storage and
                // the bridge back, and loadPage gives it its own WebViewClient.
                webView = new WebView(context);
                configureWebView();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Placing it below the toolbar id keeps the page from covering the toolbar.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                webView.setLayoutParams(layoutParams);
                webLayout.addView(webView);
                loadPage(url);
            }
        });
        startActivityForResult(purchaseIntent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for requestCode refresh the home points text and skip the superclass; every
        // other code is passed up unchanged.
        if(requestCode == this.requestCode) {
            KeyboardUtils.setPointsText(HomeActivity.yourPointsView, context, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView() {
        // With mixed content never allowed, an https page loads no http images, scripts or frames.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes a JsBridge to page scripts as window.androidProxy; every WebView this activity
        // creates gets one, so any page it loads can reach onMessage.
        webView.addJavascriptInterface(new JsBridge(this), "androidProxy");
    }

}
