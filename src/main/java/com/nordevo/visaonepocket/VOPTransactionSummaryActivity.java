/*
 * Runs the points home screen: it makes sure a profile exists in AppSession.getInstance(), loads
 * it, then loads points and the latest purchases and shows them. Control runs from loadUserData,
 * through an optional AppConfigRequest, to loadProfile, then to applyCardTheme and
 * loadTransactions, and ends in showTransactions; onResume and onActivityResult start parts of
 * that chain again. Each request callback stores its result in an AppSession.getInstance() field
 * (configuration, transaction, accountState, paymentState or cards), and later steps read those
 * fields back, so each step relies on an earlier one having stored its object. Once dataLoaded is
 * set, tapping the card frame switches between the purchase list and the card list. Errors go
 * through showMessageDialog, whose dismissal can close the screen.
 */
package com.nordevo.visaonepocket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordevo.visaonepocket.qrscan.VOPQRScanActivity;
import com.evdedex.internal.Barcode;
import com.evdedex.internal.GeneralDialog;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.CardListAdapter;
import com.evdedex.internal.DateSectionItem;
import com.evdedex.internal.SummaryItem;
import com.evdedex.internal.TransactionSummaryAdapter;
import com.evdedex.internal.TransactionItem;
import com.evdedex.internal.DateStringComparator;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.PreferencesHelper;
import com.evdedex.internal.TransactionDateComparator;
import com.evdedex.internal.CardBranding;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.SpacingDecoration;
import com.evdedex.internal.ResponseCallback;
import com.evdedex.internal.AccountData;
import com.evdedex.internal.AppSettings;
import com.evdedex.internal.TaskResult;
import com.evdedex.internal.AppConfigRequest;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.PointsService;
import com.evdedex.internal.PointsInfo;
import com.evdedex.internal.PurchasesRequest;
import com.evdedex.internal.Purchase;
import com.evdedex.internal.AccountState;
import com.evdedex.internal.LoginRequest;
import com.evdedex.internal.AnalyticsTracker;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Home screen for points, the card and the latest transactions. Most data lives in the shared
 * object returned by AppSession.getInstance(). The callbacks here write into it and other screens read it back, so
 * field assignments on it are visible outside this activity.
 */
public class VOPTransactionSummaryActivity extends StatusBarAwareActivity
{
    /**
     * Created in onCreate before any listener is attached, so every click handler and onResume can
     * log through it.
     */
    AnalyticsTracker analyticsTracker;

    @BindView(R.id.your_card_text)
    TextView yourCardText;

    @BindView(R.id.add_credit_card)
    RelativeLayout add_credit_card;

    /**
     * Target view for the card image that Picasso loads in applyCardTheme.
     */
    @BindView(R.id.card)
    ImageView mCardImageView;
    /**
     * Tappable card frame. Both applyCardTheme and the expand/collapse listener set its
     * background, so the two must pick matching drawables.
     */
    @BindView(R.id.handy_frame_layout)
    FrameLayout mHandyFrameLayout;

    @BindView(R.id.vop_qr_scan_icon)
    ImageView mQRScanIcon;
    @BindView(R.id.scan_text)
    TextView mScanText;
    @BindView(R.id.vop_left_arrow_icon)
    ImageView mLeftArrayIcon;
    @BindView(R.id.points_amount)
    TextView mPointsAmount;

    @BindView(R.id.updated_date)
    TextView mUpdatedOnDateTextView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Loading indicator. Each reload makes it visible, and showTransactions hides it again.
     */
    @BindView(R.id.handy_card_recycler_view_loader)
    RecyclerView mRecyclerView_loader;

    /**
     * Shown by showTransactions when the purchase list is empty, which includes the empty list a
     * failed load leaves behind.
     */
    @BindView(R.id.transaction_empty_view)
    RelativeLayout mEmptyTransactionView;

    @BindView(R.id.latest_transactions_layout)
    RelativeLayout mLatestTransactionsLayout;

    @BindView(R.id.view_all_button)
    TextView mViewAllButton;

    @BindView(R.id.section_progress_bar)
    ProgressBar mSectionProgressBar;

    @BindView(R.id.points_text)
    TextView mPointsText;

    @BindView(R.id.business)
    ImageView businessImage;

    /**
     * Card list that the frame listener fills each time the frame is expanded.
     */
    @BindView(R.id.handy_card_recycler_view)
    RecyclerView mHandyCardRecyclerView;

    @BindView(R.id.handy_card_selection_layout)
    LinearLayout mHandyCardSelectionLayout;

    /**
     * Draggable menu whose item ids are handled by the listener set in onCreate.
     */
    @BindView(R.id.transaction_summary_chat_head_container)
    ChatHeadContainer mChatHeadContainer;

    @BindView(R.id.redeem_points_now_text)
    TextView mEmptyViewText, mVCOEmptyViewText, mLatestTransactions, mRedeemPointsNowText;

    private Drawable visaCheckoutLogo;

    /**
     * Stays null until the first expand. It is rebuilt on every expand, and onActivityResult
     * points it at the card list again after a card is added.
     */
    private CardListAdapter handyCardAdapter;

    @BindView(R.id.visa_checkout_selection_layout)
    LinearLayout mVisaCheckoutSelectionLayout;

    @BindView(R.id.close_icon)
    ImageView mCloseIcon;

    /**
     * This activity. It is set in onCreate and used as the context by the listeners and request
     * callbacks.
     */
    Context context;
    ImageView cardImage, bankNameImage;

    /**
     * Filled in loadProfile's success callback and then saved to preferences.
     */
    String userEmail, firstName, lastName;

    /**
     * decorationAdded stops spacing from being added twice, dataLoaded holds back frame taps until
     * a load finishes, and handyCardExpanded tracks which panel the frame shows.
     */
    boolean decorationAdded, fromPointsActivity, dataLoaded, handyCardExpanded;

    /**
     * Parsed with Integer.valueOf from the points string in AppSession.getInstance().paymentState,
     * so a non-numeric value throws where it is read.
     */
    int pointsValue;
    /**
     * Only used in onCreate, where the points label is first set to this formatted zero.
     */
    double amount;
    /**
     * Passed to AppSession.getInstance().statusListener when the message dialog is dismissed. It stays 0 unless loading the
     * profile fails, which sets it to 100.
     */
    private int resultCode = 0;
    /**
     * Set when the config or profile request fails. The next dismissal of the message dialog then
     * finishes the activity.
     */
    boolean loadFailed = false;
    /**
     * Read from the FORCE_ALERT extra. When true, every finished transaction load, success or
     * failure, also shows the vop_not_load message.
     */
    boolean forceAlert = false;
    boolean firstLaunch = true;

    /**
     * Binds the views, attaches the listeners, fills the updated-on label, puts the screen in its
     * loading state and starts loadUserData. The order matters: setContentView must come before
     * ButterKnife.bind, which looks up ids in the inflated layout, and analyticsTracker must exist
     * before any listener can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vop_transaction_summary);

        context = this;

        Intent intent = getIntent();
        forceAlert = intent.getBooleanExtra("FORCE_ALERT", false);

        ButterKnife.bind(this);

        cardImage = (ImageView) findViewById(R.id.card);
        bankNameImage = (ImageView) findViewById(R.id.bank_name);

        analyticsTracker = new AnalyticsTracker(context);

        // Opens the add-card screen with request code 9002. onActivityResult then points the card
        // adapter at the new card list.
        add_credit_card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Add_a_New_Card", "Add");
                analyticsTracker.a("MRA_MyRewards_Transactions", properties);

                Intent intent = new Intent(VOPTransactionSummaryActivity.this, VOPAddCardActivity.class);
                startActivityForResult(intent, 9002);
            }
        });

        mCloseIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the screen with no result set.
                finish();

            }
        });

        // VIEW ALL BUTTON
        mViewAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Lates_Transactions", "View_All");
                analyticsTracker.a("MRA_MyRewards_Transactions", properties);

                // Opens the full history with a plain startActivity, so no result comes back to
                // onActivityResult from it.
                Intent intent = new Intent(context, VOPTransactionFullHistoryActivity.class);
                startActivity(intent);

            }
        });

        // LEFT ARROW
        mLeftArrayIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The from_points_activity extra chooses between a back arrow and the scan controls. The
        // scan icon and text are made INVISIBLE, not GONE, so they keep their space in the layout.
        if (getIntent() != null)
        {
            fromPointsActivity = getIntent().getBooleanExtra("from_points_activity", false);

            if (fromPointsActivity)
            {
                mLeftArrayIcon.setVisibility(View.VISIBLE);
                mQRScanIcon.setVisibility(View.INVISIBLE);
                mScanText.setVisibility(View.INVISIBLE);

                Bitmap bitmapPurchase = AppSession.getInstance().cardImage;
            }
            else
            {
                mLeftArrayIcon.setVisibility(View.GONE);
            }
        }
        mChatHeadContainer.setDraggable(true);
        // The strings switched on here must match the ids registered with the chat head container
        // below. AMenuOp is registered there but has no case, so choosing it does nothing in this
        // listener.
        mChatHeadContainer.setListeneronMenuItem((strID) -> {
            switch (strID)
            {
                case "ASettings":
                    try
                    {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("Settings", "Adjust_Settings");
                        analyticsTracker.a("MRA_Start_MyRewards_Settings", properties);

                        // Sends the deleteIntent held in AppSession.getInstance().purchaseRequest.
                        // If the PendingIntent was cancelled, the exception is swallowed and the
                        // tap has no effect.
                        AppSession.getInstance().purchaseRequest.deleteIntent.send();
                    }
                    catch (PendingIntent.CanceledException e)
                    {
                    }
                    break;

                case "AMenu":
                    try
                    {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("Settings", "Initialite_Chat");
                        analyticsTracker.a("MRA_Start_MyRewards_Settings", properties);

                        // Same as the settings case, but it sends contentIntent instead.
                        AppSession.getInstance().purchaseRequest.contentIntent.send();
                    }
                    catch (PendingIntent.CanceledException e)
                    {
                    }
                    break;
            }
        });

        //SCAN TO PAY BUTTON
        mQRScanIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(VOPTransactionSummaryActivity.this, VOPQRScanActivity.class);
                // The scan result comes back under request code 9001. onActivityResult turns it
                // into a purchaseId.
                startActivityForResult(intent, 9001);
            }
        });


        // The label shows the device time at creation, not the time the data was fetched. A
        // Spanish default language puts the day first, so day 5 of month 3 reads 05/03/yyyy, and
        // any other language reads 03/05/yyyy.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat;

        if (Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage()))
        {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        }
        else
        {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        }
        String dateString = dateFormat.format(date);
        mUpdatedOnDateTextView.setText(String.format(getString(R.string.vop_updated_on_date_summary), dateString));

        // The three id strings passed here, ASettings, AMenu and AMenuOp, are the values the menu
        // listener above receives.
        mChatHeadContainer.a(this,
                ContextCompat.getDrawable(this, R.drawable.vop_alegra_bot_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_close_menu_settings),
                "ASettings",
                ContextCompat.getDrawable(this, R.drawable.vop_account_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_account_menu_settings),
                "AMenu",
                ContextCompat.getDrawable(this, R.drawable.vop_chat_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_chat_menu_settings),
                "AMenuOp",
                ContextCompat.getDrawable(this, R.drawable.vop_op_menu_settings_inactive),
                ContextCompat.getDrawable(this, R.drawable.vop_op_menu_settings_inactive));

        // All typefaces come from the shared FontCache instance and are applied once here, not on
        // reload.
        FontCache fontCache = FontCache.getInstance(this);
        Typeface avantGardeBold = fontCache.avantGardeBold;
        Typeface openSansRegular = fontCache.openSansRegular;
        Typeface openSansSemibold = fontCache.openSansSemibold;
        Typeface muliRegular = fontCache.muliRegular;

        mUpdatedOnDateTextView.setTypeface(openSansRegular);
        mPointsAmount.setTypeface(openSansSemibold);
        mPointsText.setTypeface(openSansRegular);
        yourCardText.setTypeface(avantGardeBold);
        mLatestTransactions.setTypeface(openSansRegular);
        mViewAllButton.setTypeface(muliRegular);
        mEmptyViewText.setTypeface(muliRegular);
        mVCOEmptyViewText.setTypeface(muliRegular);
        mRedeemPointsNowText.setTypeface(muliRegular);
        mScanText.setTypeface(openSansSemibold);

        ContextCompat.getDrawable(context, R.drawable.vop_background_handy_logo_card);
        ContextCompat.getDrawable(context, R.drawable.vop_handy_over_button);


        visaCheckoutLogo = ContextCompat.getDrawable(context, R.drawable.vop_background_visacheckout_logo_card);

        ContextCompat.getDrawable(context, R.drawable.vop_visacheckout_over_button);

        mHandyFrameLayout.setEnabled(true);
        mHandyFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignore taps until the first transaction load has finished, so showTransactions
                // has a list in AppSession.getInstance().cards to read.
                if (!dataLoaded)
                {
                    return;
                }

                // Collapsing swaps the frame back to the transaction list. Its styling is the
                // reverse of the expanded branch and must match what applyCardTheme sets for the
                // same CardBranding.usesDefaultColors() value.
                if (handyCardExpanded)
                {
                    handyCardExpanded = false;
                    showTransactions();

                    if (!CardBranding.usesDefaultColors())
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.cornerline));
                        yourCardText.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        yourCardText.setTextColor(getResources().getColor(R.color.vop_dark_gray));
                        mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.corner));
                    }
                }
                else
                {
                    handyCardExpanded = true;
                    if (!CardBranding.usesDefaultColors())
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.cornerwhite));
                        yourCardText.setTextColor(getResources().getColor(R.color.vop_dark_gray));
                    }
                    else
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.cornergray));
                        yourCardText.setTextColor(getResources().getColor(R.color.white));
                    }

                    // The adapter is rebuilt on every expand from
                    // AppSession.getInstance().transaction.creditCards, which loadProfile's
                    // success callback fills from the response cards.
                    handyCardAdapter = new CardListAdapter(context, AppSession.getInstance().transaction.creditCards);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    // With reverseLayout, adapter position 0 is placed at the far end, so the
                    // cards show in the reverse order of creditCards.
                    layoutManager.setReverseLayout(true);
                    layoutManager.setStackFromEnd(true);

                    mHandyCardRecyclerView.setLayoutManager(layoutManager);
                    mHandyCardRecyclerView.setNestedScrollingEnabled(false);
                    mHandyCardRecyclerView.setAdapter(handyCardAdapter);

                    handyCardAdapter.notifyDataSetChanged();

                    // Hides every other panel so that only the card selection list is visible
                    // while expanded.
                    mEmptyTransactionView.setVisibility(View.GONE);
                    mLatestTransactionsLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mHandyCardSelectionLayout.setVisibility(View.VISIBLE);
                    mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
                    mHandyCardRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        amount = 0.00;

        // Parses the stored points if a points object exists. The label below still shows the
        // formatted amount of 0.00 until a later load writes pointsValue to it.
        if (AppSession.getInstance().paymentState != null && AppSession.getInstance().paymentState.points != null)
        {
            pointsValue = Integer.valueOf(AppSession.getInstance().paymentState.points);
        }

        mPointsAmount.setText(AmountFormatter.format(amount));

        // Loading state: only the loader is visible until showTransactions replaces it with the
        // list or the empty view.
        mRecyclerView.setVisibility(View.GONE);

        mRecyclerView_loader.setVisibility(View.VISIBLE);
        mLatestTransactionsLayout.setVisibility(View.GONE);
        mHandyCardSelectionLayout.setVisibility(View.GONE);
        mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
        mEmptyTransactionView.setVisibility(View.GONE);
        mLatestTransactionsLayout.setVisibility(View.GONE);

        // Starts the request chain. Each branch of loadUserData ends in loadTransactions or in the
        // error dialog.
        loadUserData();
        firstLaunch = false;
    }

    /**
     * Runs after onCreate and again on every return to the screen. Each time it resets the loading
     * state and calls loadTransactions. On a first start this adds to the load that loadUserData
     * starts, so the callback that finishes last sets AppSession.getInstance().cards and the list
     * shown.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        analyticsTracker.a(context, "Home_Onepocket");

        mRecyclerView.setVisibility(View.GONE);

        mRecyclerView_loader.setVisibility(View.VISIBLE);
        mLatestTransactionsLayout.setVisibility(View.GONE);
        mHandyCardSelectionLayout.setVisibility(View.GONE);
        mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
        mEmptyTransactionView.setVisibility(View.GONE);
        mLatestTransactionsLayout.setVisibility(View.GONE);

        loadTransactions();
    }

    /**
     * Makes sure a profile object exists in AppSession.getInstance().transaction, then loads the profile and points. There
     * are three paths. With no profile yet, it creates one and fetches AppConfig first unless AppSettings already
     * has it. With a profile and the force_purchases extra, it refreshes points before
     * transactions. With a profile and no extra, it uses the stored points.
     */
    private void loadUserData()
    {
        if (AppSession.getInstance().transaction == null)
        {
            // Fresh profile with an empty email; authToken is copied from AppSession.getInstance().purchaseRequest.key.
            AppSession.getInstance().transaction = new AccountData();
            AppSession.getInstance().transaction.email = "";
            AppSession.getInstance().transaction.authToken = AppSession.getInstance().purchaseRequest.key;
            // A config already held by AppSettings skips the request and goes straight to
            // loadProfile.
            if (AppSettings.getInstance().getConfig() == null)
            {
                AppConfigRequest fetcher = new AppConfigRequest(this);
                fetcher.showProgress = false;

                // A new AppConfig with id "11" is stored and sent as the request. The success
                // callback replaces it with the fetched object.
                AppSession.getInstance().configuration = new AppConfig();
                AppSession.getInstance().configuration.id = "11";
                fetcher.send(AppSession.getInstance().configuration, new ResponseCallback()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        // The fetched AppConfig replaces the request object in AppSession.getInstance().configuration before
                        // loadProfile runs.
                        AppSession.getInstance().configuration = (AppConfig) result;
                        loadProfile();
                    }

                    @Override
                    public void onError(TaskResult taskResult)
                    {
                        // Only loadFailed is set here and resultCode stays 0, so dismissing the
                        // dialog reports 0 and then finishes. loadProfile never runs on this path.
                        loadFailed = true;
                        showMessageDialog(taskResult.message);
                    }

                });
            }
            else
            {
                AppSession.getInstance().configuration = AppSettings.getInstance().getConfig();
                loadProfile();
            }
        }
        else
        {
            // loadProfile's own success callback calls applyCardTheme and loadTransactions again,
            // so both branches below can end up loading transactions more than once.
            loadProfile();
            Intent intent = getIntent();
            // The force_purchases extra is read from the intent that started this activity, not
            // from a result.
            if (intent.getBooleanExtra("force_purchases", false))
            {
                // Rebuild the points request from the stored profile: email, bin and authToken of AppSession.getInstance().transaction go
                // into email, bin and token.
                applyCardTheme();
                AppSession.getInstance().paymentState = new PointsInfo();
                AppSession.getInstance().paymentState.email = AppSession.getInstance().transaction.email;
                AppSession.getInstance().paymentState.bin = AppSession.getInstance().transaction.bin;
                AppSession.getInstance().paymentState.token = AppSession.getInstance().transaction.authToken;

                PointsService request = new PointsService(context, AppSession.getInstance().transaction.bin);
                // Turns off the request's progress display, so the only loading sign is this
                // screen's loader list.
                request.showProgress = false;
                try
                {
                    request.fetchPoints(AppSession.getInstance().paymentState, new ResponseCallback()
                    {
                        @Override
                        public void onSuccess(Object result)
                        {
                            AppSession.getInstance().paymentState = (PointsInfo) result;
                            pointsValue = Integer.valueOf(AppSession.getInstance().paymentState.points);

                            mPointsAmount.setText(AmountFormatter.format(Locale.getDefault(), pointsValue));
                            loadTransactions();
                        }

                        @Override
                        public void onError(TaskResult taskResult)
                        {
                            loadTransactions();
                        }
                    });
                }
                catch (UnsupportedEncodingException e)
                {

                }

            }
            else
            {
                applyCardTheme();
                loadTransactions();

                // This path reads AppSession.getInstance().paymentState directly, using the points object from an earlier
                // load. A missing object or a null points shows 0 points, and Integer.valueOf throws on
                // a non-numeric points.
                if (AppSession.getInstance().paymentState != null && AppSession.getInstance().paymentState.points != null)
                {
                    pointsValue = Integer.valueOf(AppSession.getInstance().paymentState.points);
                }
                else
                {
                    pointsValue = 0;
                }

                mPointsAmount.setText(AmountFormatter.format(Locale.getDefault(), pointsValue));
            }
        }
    }

    /**
     * Loads the card image and sets text colours for the current theme. Any exception, including a
     * missing AppSession.getInstance().accountState, falls back to the same dark-text styling as the branch where CardBranding.usesDefaultColors() is
     * true.
     */
    private void applyCardTheme()
    {
        try
        {
            // Example: a stored value of "/v1/logos/abc" loses its first slash and becomes
            // "v1/logos/abc", then loses "v1/logos/" and becomes "abc". A null value throws and is
            // handled by the catch below.
            String bin = AppSession.getInstance().accountState.timestamp;
            String tempBin = bin.replaceFirst("/", "");
            String imageName = tempBin.replace("v1/logos/", "");

            // Following the example, the URL is the base URL followed directly by "abc.png". No
            // separator is added, so the base URL supplies any slash.
            String imageUrl = AppSession.getInstance().configuration.getBaseUrl() + imageName + ".png";

            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            // Picasso shows the default card drawable while the image loads. With the null
            // callback, this method is never told whether the load succeeded.
            Picasso imageLoader = Picasso.get();
            imageLoader.load(imageUrl).placeholder(R.drawable.vop_visarewards_card_handy_default).into(mCardImageView, null);
            // When CardBranding.usesDefaultColors() is false, the text is white and the frame outlined; when it is true,
            // the text is coloured and the frame uses the plain corner.
            if (!CardBranding.usesDefaultColors())
            {
                mPointsText.setTextColor(getResources().getColor(R.color.white));
                mPointsAmount.setTextColor(getResources().getColor(R.color.white));
                mUpdatedOnDateTextView.setTextColor(getResources().getColor(R.color.white));

                businessImage.setBackgroundResource(R.drawable.vop_visarewards_logo_white_custom);
                yourCardText.setTextColor(getResources().getColor(R.color.white));
                mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.cornerline));
            }
            else
            {
                mPointsAmount.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
                mUpdatedOnDateTextView.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
                mPointsText.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));

                businessImage.setBackgroundResource(R.drawable.vop_visarewards_logo_summary_default);
                yourCardText.setTextColor(getResources().getColor(R.color.vop_dark_gray));
                mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.corner));
            }
        }
        catch (Exception e)
        {
            mPointsAmount.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
            mUpdatedOnDateTextView.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
            mPointsText.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));

            businessImage.setBackgroundResource(R.drawable.vop_visarewards_logo_summary_default);
            yourCardText.setTextColor(getResources().getColor(R.color.vop_dark_gray));
            mHandyFrameLayout.setBackground(getResources().getDrawable(R.drawable.corner));
        }
    }

    /**
     * Handles the results of the scan, add-card and other screens, then decides from the returned
     * intent whether to reload everything, refresh points or do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request codes: 9001 is the QR scan, 9002 is adding a card and 200 is the pay screen. The
        // resultCode parameter hides the field of the same name, so the field passed to AppSession.getInstance().statusListener
        // is not changed here.
        if (requestCode == 9001)
        {
            // Goes on only when resultCode is 0 and an intent came back.
            if (resultCode == 0 && data != null)
            {
                Barcode barcode = data.getParcelableExtra("Barcode");
                // The scanned code's rawValue becomes the purchaseId extra for the pay screen.
                String purchaseId = barcode.rawValue;

                Intent intent = new Intent(this, VOPPayScreenActivity.class);
                intent.putExtra("purchaseId",purchaseId);
                // When opened from the points activity, the purchaseId intent goes back to the
                // caller with result code 968 and this screen closes. Otherwise the pay screen
                // opens under request code 200.
                if(fromPointsActivity)
                {
                    setResult(968,intent);
                    finish();
                }
                else
                    startActivityForResult(intent, 200);
            }
        }
        else if (requestCode == 9002)
        {
            // Point the card adapter at the current card list after a card was added. The adapter
            // exists once the card list has been expanded; the next expand builds it from the list.
            if (handyCardAdapter != null) {
                // This is the same list the expand listener passes to a new adapter, so both views
                // show the same cards.
                handyCardAdapter.cards = AppSession.getInstance().transaction.creditCards;
                handyCardAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // All other request codes, including 200 from the pay screen, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

        // This check runs after every request code. Without extras the whole screen reloads, but
        // only while AppSession.initialized is set; this branch leaves initialized unchanged.
        if (data == null || data.getExtras() == null)
        {
            if (AppSession.initialized)
           {
               mRecyclerView.setVisibility(View.GONE);

               mRecyclerView_loader.setVisibility(View.VISIBLE);
               mLatestTransactionsLayout.setVisibility(View.GONE);
               mHandyCardSelectionLayout.setVisibility(View.GONE);
               mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
               mEmptyTransactionView.setVisibility(View.GONE);
               mLatestTransactionsLayout.setVisibility(View.GONE);

               loadUserData();
           }

        }
        else if (data.getBooleanExtra("force_purchases", false))
        {
            // Clear initialized before refreshing points, so a later result without extras does not reload
            // everything.
            AppSession.initialized = false;

            // Builds the same points request as loadUserData. It leaves showProgress unchanged, so
            // PointsService's default progress behaviour applies here.
            AppSession.getInstance().paymentState = new PointsInfo();
            AppSession.getInstance().paymentState.email = AppSession.getInstance().transaction.email;
            AppSession.getInstance().paymentState.bin = AppSession.getInstance().transaction.bin;
            AppSession.getInstance().paymentState.token = AppSession.getInstance().transaction.authToken;

            PointsService request = new PointsService(context, AppSession.getInstance().transaction.bin);
            try
            {
                request.fetchPoints(AppSession.getInstance().paymentState, new ResponseCallback()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        AppSession.getInstance().paymentState = (PointsInfo) result;
                        pointsValue = Integer.valueOf(AppSession.getInstance().paymentState.points);

                        mPointsAmount.setText(AmountFormatter.format(Locale.getDefault(), pointsValue));
                        loadTransactions();
                    }

                    @Override
                    public void onError(TaskResult taskResult)
                    {
                        // A failed refresh keeps the old points text and still reloads the list.
                        loadTransactions();
                    }
                });
            }
            catch (UnsupportedEncodingException e)
            {

            }
        }
    }

    /**
     * Shows the purchases in AppSession.getInstance().cards, grouped under date headers. Both
     * loadTransactions callbacks call it, and so does collapsing the card frame. It needs cards to
     * be non-null: loadTransactions stores a list before calling it, and the frame listener waits
     * for dataLoaded.
     */
    final void showTransactions()
    {

        // Every panel is reset first, so each branch below only has to switch on its own views.
        mLatestTransactionsLayout.setVisibility(View.GONE);
        mSectionProgressBar.setVisibility(View.GONE);
        mHandyCardSelectionLayout.setVisibility(View.GONE);
        mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView_loader.setVisibility(View.GONE);

        if (AppSession.getInstance().cards.size() > 0)
        {
            mEmptyTransactionView.setVisibility(View.GONE);
            mLatestTransactionsLayout.setVisibility(View.VISIBLE);
            if (AppSession.getInstance().cards.size() > 10)
            {
                // Trims the shared list itself, so other readers of AppSession.getInstance().cards also see at most ten
                // entries. For example, 12 entries become 10, and the adapter below gets the
                // trimmed list.
                AppSession.getInstance().cards.subList(10, AppSession.getInstance().cards.size()).clear();
            }
            List<Purchase> elements = AppSession.getInstance().cards;
            List<SummaryItem> items = new ArrayList<SummaryItem>();

            // Header order comes from the DateStringComparator comparator, not from insertion order.
            Map<String, List<Purchase>> elementsSorted = new TreeMap<String, List<Purchase>>(new DateStringComparator());

            for (Purchase element : elements)
            {
                // The first ten characters of creationDate are the grouping key, so every creationDate must be at least
                // ten characters long. Entries sharing that prefix land under one header.
                String date = element.creationDate.substring(0, 10);

                if (!elementsSorted.containsKey(date))
                {
                    List<Purchase> p = new ArrayList<Purchase>();
                    p.add(element);
                    elementsSorted.put(date, p);

                }
                else
                {
                    List<Purchase> p = elementsSorted.get(date);
                    p.add(element);
                    elementsSorted.put(date, p);
                }

            }

            // Each date adds one DateSectionItem header followed by its purchases sorted with TransactionDateComparator. Example: 10
            // purchases over 3 dates give 13 items.
            for (String date : elementsSorted.keySet())
            {
                DateSectionItem dateItem = new DateSectionItem();
                dateItem.date = date;
                items.add(dateItem);

                List<Purchase> purchaseList = elementsSorted.get(date);
                Collections.sort(purchaseList, new TransactionDateComparator());

                for (Purchase purchase : purchaseList)
                {
                    TransactionItem TransactionItem = new TransactionItem();
                    TransactionItem.transaction = purchase;
                    items.add(TransactionItem);
                }

            }

            // The cast requires the layout to give mRecyclerView a LinearLayoutManager, because
            // none is set here. A null manager would make getOrientation throw.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            // add the item decoration only once
            if (decorationAdded == false)
            {
                // RecyclerView keeps its decorations across setAdapter calls, so without the flag
                // each reload would add another spacing decoration.
                mRecyclerView.addItemDecoration(new SpacingDecoration(mRecyclerView.getContext(), layoutManager.getOrientation()));
                decorationAdded = true;
            }
            mRecyclerView.setNestedScrollingEnabled(false);

            // The adapter gets both the trimmed raw list and the flattened list of headers and
            // rows, plus the key from AppSession.getInstance().purchaseRequest.
            mRecyclerView.setAdapter(new TransactionSummaryAdapter(context, AppSession.getInstance().cards, items, AppSession.getInstance().purchaseRequest.key, mRecyclerView));
        }
        else
        {
            // The loader is hidden here as well, so an empty result does not look like it is still
            // loading.
            mEmptyTransactionView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView_loader.setVisibility(View.GONE);
            mLatestTransactionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the stored profile AppSession.getInstance().transaction itself as the request, with isEnabled cleared on it. On success
     * it stores the profile, accountState, points and card list, saves the names to preferences and loads
     * transactions. On failure it sets resultCode to 100 and loadFailed, so dismissing the dialog
     * closes the screen.
     */
    public final void loadProfile()
    {

        // request.account is the shared profile object itself, so clearing isEnabled also changes
        // AppSession.getInstance().transaction.
        final AccountState request = new AccountState();
        request.account = AppSession.getInstance().transaction;
        request.account.isEnabled = false;

        // Progress display is turned off, so failures appear only through the message dialog.
        LoginRequest loginRequest = new LoginRequest(context, request);
        loginRequest.showProgress = false;

        loginRequest.send(request, new ResponseCallback()
        {

            @Override
            public void onSuccess(Object result)
            {

                // The response is split into the session fields that later steps read:
                // accountState for applyCardTheme, transaction for loadTransactions, and
                // creditCards for the card list.
                AccountState response = (AccountState) result;
                AppSession.getInstance().transaction = response.account;

                AppSession.getInstance().accountState = response.bank;
                AppSession.getInstance().paymentState = response.points;
                AppSession.getInstance().transaction.creditCards = response.cards;

                // These values come from the sent profile object, not from response.account.
                userEmail = request.account.email;
                firstName = request.account.firstName;
                lastName = request.account.lastName;

                // Three separate edits, each committed synchronously, so all three names are
                // written before the theme and points are applied.
                boolean b = PreferencesHelper.getPreferences(context).edit().putString("user_email", userEmail).commit();
                b = PreferencesHelper.getPreferences(context).edit().putString("first_name_user", firstName).commit();
                b = PreferencesHelper.getPreferences(context).edit().putString("last_name_user", lastName).commit();

                // Runs after accountState has been stored above, so the card image is built from
                // the new bank data.
                applyCardTheme();

                // The card title is enabled on success and disabled on failure.
                yourCardText.setEnabled(true);

                pointsValue = Integer.valueOf(AppSession.getInstance().paymentState.points);
                String points = "";
                // Checks if the language code contains "es" or "en". For es, commas become dots,
                // so a formatted "1,234" shows as "1.234". For en, dots become commas, so "1.234"
                // shows as "1,234". Any other language keeps the formatter's output unchanged.
                if (Locale.getDefault().getLanguage().contains("es"))
                {
                    points = AmountFormatter.format(Locale.getDefault(), pointsValue);
                    mPointsAmount.setText(points.replace(",", "."));
                }
                else if (Locale.getDefault().getLanguage().contains("en"))
                {
                    points = AmountFormatter.format(Locale.getDefault(), pointsValue);
                    mPointsAmount.setText(points.replace(".", ","));
                }
                else
                {
                    mPointsAmount.setText(AmountFormatter.format(Locale.getDefault(), pointsValue));
                }

                loadTransactions();
            }

            @Override
            public void onError(TaskResult taskResult)
            {
                // Code 100 is reported to AppSession.getInstance().statusListener when the dialog
                // is dismissed, and the screen then finishes because loadFailed is set.
                resultCode = 100;
                loadFailed = true;
                yourCardText.setEnabled(false);
                showMessageDialog(taskResult.message);
            }
        });
    }
    /**
     * Requests the latest ten purchases for AppSession.getInstance().transaction. Both outcomes leave AppSession.getInstance().cards non-null and
     * set dataLoaded, and a failure shows the empty view.
     */
    final void loadTransactions()
    {

        // The request is built with a null email and the strings "0" and "10". The profile to
        // query is passed to send.
        String email = null;
        String limit = "0";
        String pageSize = "10";

        PurchasesRequest purchaseRequest = new PurchasesRequest(context, email, limit, pageSize);
        purchaseRequest.showProgress = false;

        purchaseRequest.send(AppSession.getInstance().transaction, new ResponseCallback()
        {

            @Override
            public void onSuccess(Object object)
            {
                // The result replaces the shared list, which showTransactions then trims to ten
                // entries and groups by date.
                AppSession.getInstance().cards = (ArrayList<Purchase>) object;
                // Both outcomes reset AppSession.selectedIndex to -1 before the list is rebuilt.
                AppSession.selectedIndex = -1;

                showTransactions();
                // With forceAlert, this message follows every load. Dismissing it finishes the
                // screen only if loadFailed was already set.
                if (forceAlert)
                    showMessageDialog(context.getString(R.string.vop_not_load));

                // Set after showTransactions, so frame taps stay ignored until the list has been
                // drawn once.
                dataLoaded = true;

            }

            @Override
            public void onError(TaskResult taskResult)
            {
                // A failure leaves an empty list, so showTransactions shows the empty view instead
                // of a stale list.
                AppSession.getInstance().cards = new ArrayList<Purchase>();
                AppSession.selectedIndex = -1;

                showTransactions();
                if (forceAlert)
                    showMessageDialog(context.getString(R.string.vop_not_load));

                dataLoaded = true;
            }
        });
    }

    /**
     * Shows a single-button dialog that cannot be cancelled. Dismissing it reports resultCode and
     * closes the screen when loadFailed is set. The error paths and the forceAlert message all use
     * it, and text must be non-null for the check below.
     */
    public final void showMessageDialog(final String text)
    {

        String message = text;

        // Text containing the substring null anywhere, such as "Error: null", or empty text is
        // replaced by the general error string.
        if (message.contains("null") || message.isEmpty())
        {
            message = getString(R.string.vop_error_general);
        }

        final GeneralDialog dialog = new GeneralDialog(this);
        View view = getLayoutInflater().inflate(R.layout.vop_dialog_general, null);
        dialog.setContentView(view);
        // Not cancelable: back and outside taps leave it open, so the yes button is the only way
        // to dismiss it and run the handler below.
        dialog.setCancelable(false);

        TextView viewText = (TextView) view.findViewById(R.id.message);
        viewText.setText(message);

        TextView yesButton = (TextView) view.findViewById(R.id.yes_button);
        yesButton.setText(getText(R.string.vop_ok));

        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // Report resultCode to AppSession.getInstance().statusListener first, then finish only when a load failed.
                if (AppSession.getInstance().statusListener != null)
                {
                    AppSession.getInstance().statusListener.onStatusChanged(resultCode);
                }
                if (loadFailed)
                    finish();

            }
        });

        TextView noButton = (TextView) view.findViewById(R.id.no_button);
        // Only the yes button is shown, so every dismissal goes through the same status and finish
        // logic.
        noButton.setVisibility(View.GONE);

        // A dialog is not shown while the activity is finishing, because its window is about to go
        // away.
        if (!isFinishing())
        {
            dialog.show();
        }

    }

}
