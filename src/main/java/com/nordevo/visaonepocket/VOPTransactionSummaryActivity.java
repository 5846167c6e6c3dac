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
import com.evdedex.internal.ccj;
import com.evdedex.internal.cdr;
import com.evdedex.internal.cln;
import com.evdedex.internal.clp;
import com.evdedex.internal.clq;
import com.evdedex.internal.clt;
import com.evdedex.internal.clu;
import com.evdedex.internal.clv;
import com.evdedex.internal.clw;
import com.evdedex.internal.clx;
import com.evdedex.internal.cme;
import com.evdedex.internal.cmf;
import com.evdedex.internal.cmj;
import com.evdedex.internal.cmk;
import com.evdedex.internal.cmn;
import com.evdedex.internal.dhl;
import com.evdedex.internal.fx;
import com.evdedex.internal.i;
import com.evdedex.internal.ln;
import com.evdedex.internal.og;
import com.evdedex.internal.oj;
import com.evdedex.internal.ol;
import com.evdedex.internal.os;
import com.evdedex.internal.ot;
import com.evdedex.internal.ou;
import com.evdedex.internal.oy;
import com.evdedex.internal.oz;
import com.evdedex.internal.pd;
import com.evdedex.internal.pf;
import com.evdedex.internal.qb;
import com.evdedex.internal.qc;
import com.evdedex.internal.qf;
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
 * object returned by cln.a(). The callbacks here write into it and other screens read it back, so
 * field assignments on it are visible outside this activity.
 */
public class VOPTransactionSummaryActivity extends i
{
    qf analyticsTracker;

    @BindView
    TextView yourCardText;

    @BindView
    RelativeLayout add_credit_card;

    @BindView
    ImageView mCardImageView;
    @BindView
    FrameLayout mHandyFrameLayout;

    @BindView
    ImageView mQRScanIcon;
    @BindView
    TextView mScanText;
    @BindView
    ImageView mLeftArrayIcon;
    @BindView
    TextView mPointsAmount;

    @BindView
    TextView mUpdatedOnDateTextView;

    @BindView
    RecyclerView mRecyclerView;

    @BindView
    RecyclerView mRecyclerView_loader;

    @BindView
    RelativeLayout mEmptyTransactionView;

    @BindView
    RelativeLayout mLatestTransactionsLayout;

    @BindView
    TextView mViewAllButton;

    @BindView
    ProgressBar mSectionProgressBar;

    @BindView
    TextView mPointsText;

    @BindView
    ImageView businessImage;

    @BindView
    RecyclerView mHandyCardRecyclerView;

    @BindView
    LinearLayout mHandyCardSelectionLayout;

    @BindView
    ChatHeadContainer mChatHeadContainer;

    @BindView
    TextView mEmptyViewText, mVCOEmptyViewText, mLatestTransactions, mRedeemPointsNowText;

    private Drawable visaCheckoutLogo;

    private clt handyCardAdapter;

    @BindView
    LinearLayout mVisaCheckoutSelectionLayout;

    @BindView
    ImageView mCloseIcon;

    Context context;
    ImageView cardImage, bankNameImage;

    String userEmail, firstName, lastName;

    /**
     * dataLoaded becomes true after the first transaction load finishes, whether it succeeded or
     * failed. Until then, taps on the card frame are ignored. handyCardExpanded tracks which of
     * the two frame states is shown.
     */
    boolean decorationAdded, fromPointsActivity, dataLoaded, handyCardExpanded;

    int pointsValue;
    double amount;
    /**
     * Passed to cln.a().o when the message dialog is dismissed. It stays 0 unless loading the
     * profile fails, which sets it to 100.
     */
    private int resultCode = 0;
    /**
     * When true, dismissing the message dialog also closes this activity.
     */
    boolean loadFailed = false;
    /**
     * Read from the FORCE_ALERT extra. When set, every finished transaction load shows the
     * vop_not_load message, on success as well as on failure.
     */
    boolean forceAlert = false;
    boolean firstLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(clp.e.vop_transaction_summary);

        context = this;

        Intent intent = getIntent();
        forceAlert = intent.getBooleanExtra("FORCE_ALERT", false);

        ButterKnife.bind(this);

        cardImage = (ImageView) findViewById(clp.c.card);
        bankNameImage = (ImageView) findViewById(clp.c.bank_name);

        analyticsTracker = new qf(context);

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

        if (getIntent() != null)
        {
            fromPointsActivity = getIntent().getBooleanExtra("from_points_activity", false);

            // Opened from the points screen: show the back arrow and hide scanning. INVISIBLE
            // rather than GONE keeps the header layout unchanged.
            if (fromPointsActivity)
            {
                mLeftArrayIcon.setVisibility(View.VISIBLE);
                mQRScanIcon.setVisibility(View.INVISIBLE);
                mScanText.setVisibility(View.INVISIBLE);

                Bitmap bitmapPurchase = cln.a().p;
            }
            else
            {
                mLeftArrayIcon.setVisibility(View.GONE);
            }
        }
        mChatHeadContainer.setDraggable(true);
        // These ids must match the ids given to mChatHeadContainer.a below. "AMenuOp" has no case,
        // so that item does nothing here. A cancelled PendingIntent is ignored.
        mChatHeadContainer.setListeneronMenuItem((strID) -> {
            switch (strID)
            {
                case "ASettings":
                    try
                    {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("Settings", "Adjust_Settings");
                        analyticsTracker.a("MRA_Start_MyRewards_Settings", properties);

                        cln.a().d.c.send();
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

                        cln.a().d.b.send();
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
                startActivityForResult(intent, 9001);
            }
        });


        // The label shows today's device date, not the time of the last server update. Spanish
        // puts the day first; every other language puts the month first.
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
        mUpdatedOnDateTextView.setText(String.format(getString(clp.f.vop_updated_on_date_summary), dateString));

        mChatHeadContainer.a(this,
                fx.a(this, clp.b.vop_alegra_bot_menu_settings),
                fx.a(this, clp.b.vop_close_menu_settings),
                "ASettings",
                fx.a(this, clp.b.vop_account_menu_settings),
                fx.a(this, clp.b.vop_account_menu_settings),
                "AMenu",
                fx.a(this, clp.b.vop_chat_menu_settings),
                fx.a(this, clp.b.vop_chat_menu_settings),
                "AMenuOp",
                fx.a(this, clp.b.vop_op_menu_settings_inactive),
                fx.a(this, clp.b.vop_op_menu_settings_inactive));

        clq fontCache = clq.a(this);
        Typeface avantGardeBold = fontCache.h;
        Typeface openSansRegular = fontCache.a;
        Typeface openSansSemibold = fontCache.d;
        Typeface muliRegular = fontCache.b;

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

        fx.a(context, clp.b.vop_background_handy_logo_card);
        fx.a(context, clp.b.vop_handy_over_button);


        visaCheckoutLogo = fx.a(context, clp.b.vop_background_visacheckout_logo_card);

        fx.a(context, clp.b.vop_visacheckout_over_button);

        mHandyFrameLayout.setEnabled(true);
        mHandyFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignore taps until the first transaction load has finished, so showTransactions
                // has a list in cln.a().c to read.
                if (!dataLoaded)
                {
                    return;
                }

                // Collapsing swaps the frame back to the transaction list. Its styling is the
                // reverse of the expanded branch and must match what applyCardTheme sets for the
                // same cmn.a() value.
                if (handyCardExpanded)
                {
                    handyCardExpanded = false;
                    showTransactions();

                    if (!cmn.a())
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.cornerline));
                        yourCardText.setTextColor(getResources().getColor(clp.a.white));
                    }
                    else
                    {
                        yourCardText.setTextColor(getResources().getColor(clp.a.vop_dark_gray));
                        mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.corner));
                    }
                }
                else
                {
                    handyCardExpanded = true;
                    if (!cmn.a())
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.cornerwhite));
                        yourCardText.setTextColor(getResources().getColor(clp.a.vop_dark_gray));
                    }
                    else
                    {
                        mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.cornergray));
                        yourCardText.setTextColor(getResources().getColor(clp.a.white));
                    }

                    // A new adapter is built on every expand, so it reflects the current card
                    // list.
                    handyCardAdapter = new clt(context, cln.a().b.B);
                    LinearLayoutManager layoutManager = new LinearLayoutManager();
                    layoutManager.b(true);
                    layoutManager.a(true);

                    mHandyCardRecyclerView.setLayoutManager(layoutManager);
                    mHandyCardRecyclerView.setNestedScrollingEnabled(false);
                    mHandyCardRecyclerView.setAdapter(handyCardAdapter);

                    handyCardAdapter.a_4.a();

                    // Only the card selection list stays visible while expanded.
                    mEmptyTransactionView.setVisibility(View.GONE);
                    mLatestTransactionsLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mHandyCardSelectionLayout.setVisibility(View.VISIBLE);
                    mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
                    mHandyCardRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Zero is shown until a points request completes and replaces it.
        amount = 0.00;

        if (cln.a().i != null)
        {
            pointsValue = Integer.valueOf(cln.a().i.a);
        }

        mPointsAmount.setText(cmf.a(amount));

        // Start with only the loader visible; showTransactions later chooses between the list and
        // the empty view.
        mRecyclerView.setVisibility(View.GONE);

        mRecyclerView_loader.setVisibility(View.VISIBLE);
        mLatestTransactionsLayout.setVisibility(View.GONE);
        mHandyCardSelectionLayout.setVisibility(View.GONE);
        mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
        mEmptyTransactionView.setVisibility(View.GONE);
        mLatestTransactionsLayout.setVisibility(View.GONE);

        // loadUserData reaches loadProfile, which also loads transactions on success, and onResume
        // starts another load, so the first launch may fetch transactions more than once.
        loadUserData();
        firstLaunch = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        analyticsTracker.a(context, "Home_Onepocket");

        // Every return to the screen shows the loader again and reloads the transactions.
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
     * Makes sure a profile object exists in cln.a().b, then loads the profile and points. There
     * are three paths. With no profile yet, it creates one and fetches ou first unless ol already
     * has it. With a profile and the force_purchases extra, it refreshes points before
     * transactions. With a profile and no extra, it uses the stored points.
     */
    private void loadUserData()
    {
        if (cln.a().b == null)
        {
            // Fresh profile with an empty i; y is copied from cln.a().d.a.
            cln.a().b = new oj();
            cln.a().b.i = "";
            cln.a().b.y = cln.a().d.a;
            if (ol.a().b() == null)
            {
                ot fetcher = new ot(this);
                fetcher.b = false;

                cln.a().a = new ou();
                cln.a().a.a = "11";
                fetcher.b(cln.a().a, new og()
                {
                    @Override
                    public void a(Object result)
                    {
                        // The fetched ou replaces the request object in cln.a().a before
                        // loadProfile runs.
                        cln.a().a = (ou) result;
                        loadProfile();
                    }

                    @Override
                    public void a(os taskResult)
                    {
                        // A failed fetch marks the load as failed, so dismissing the dialog closes
                        // the screen.
                        loadFailed = true;
                        showMessageDialog(taskResult.b);
                    }

                });
            }
            else
            {
                cln.a().a = ol.a().b();
                loadProfile();
            }
        }
        else
        {
            loadProfile();
            Intent intent = getIntent();
            if (intent.getBooleanExtra("force_purchases", false))
            {
                // Rebuild the points request from the stored profile: i, s and y of cln.a().b go
                // into b, c and d.
                applyCardTheme();
                cln.a().i = new oz();
                cln.a().i.b = cln.a().b.i;
                cln.a().i.c = cln.a().b.s;
                cln.a().i.d = cln.a().b.y;

                oy request = new oy(context, cln.a().b.s);
                request.b = false;
                try
                {
                    request.a(cln.a().i, new og()
                    {
                        @Override
                        public void a(Object result)
                        {
                            cln.a().i = (oz) result;
                            pointsValue = Integer.valueOf(cln.a().i.a);

                            // Transactions are loaded after the points request either way, so a
                            // failed points refresh still leaves the list filled.
                            mPointsAmount.setText(cmf.a(Locale.getDefault(), pointsValue));
                            loadTransactions();
                        }

                        @Override
                        public void a(os taskResult)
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

                // This path reads cln.a().i directly, so it needs a points object from an earlier
                // load. A null a shows 0 points, and Integer.valueOf throws on a non-numeric a.
                if (cln.a().i.a != null)
                {
                    pointsValue = Integer.valueOf(cln.a().i.a);
                }
                else
                {
                    pointsValue = 0;
                }

                mPointsAmount.setText(cmf.a(Locale.getDefault(), pointsValue));
            }
        }
    }

    /**
     * Loads the card image and sets text colours for the current theme. Any exception, including a
     * missing cln.a().g, falls back to the same dark-text styling as the branch where cmn.a() is
     * true.
     */
    private void applyCardTheme()
    {
        try
        {
            String bin = cln.a().g.h;
            // The path "/v1/logos/abc" becomes "v1/logos/abc", then "abc", giving the url base +
            // "abc.png". replaceFirst drops only the leading slash; replace removes every
            // "v1/logos/".
            String tempBin = bin.replaceFirst("/", "");
            String imageName = tempBin.replace("v1/logos/", "");

            String imageUrl = cln.a().a.y() + imageName + ".png";

            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            dhl imageLoader = dhl.a(context);
            imageLoader.a(imageUrl).a(clp.b.vop_visarewards_card_handy_default).a(mCardImageView, null);
            // When cmn.a() is false, the text is white and the frame outlined; when it is true,
            // the text is coloured and the frame uses the plain corner.
            if (!cmn.a())
            {
                mPointsText.setTextColor(getResources().getColor(clp.a.white));
                mPointsAmount.setTextColor(getResources().getColor(clp.a.white));
                mUpdatedOnDateTextView.setTextColor(getResources().getColor(clp.a.white));

                businessImage.setBackgroundResource(clp.b.vop_visarewards_logo_white_custom);
                yourCardText.setTextColor(getResources().getColor(clp.a.white));
                mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.cornerline));
            }
            else
            {
                mPointsAmount.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));
                mUpdatedOnDateTextView.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));
                mPointsText.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));

                businessImage.setBackgroundResource(clp.b.vop_visarewards_logo_summary_default);
                yourCardText.setTextColor(getResources().getColor(clp.a.vop_dark_gray));
                mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.corner));
            }
        }
        catch (Exception e)
        {
            mPointsAmount.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));
            mUpdatedOnDateTextView.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));
            mPointsText.setTextColor(getResources().getColor(clp.a.vop_calendar_selected_day_bg));

            businessImage.setBackgroundResource(clp.b.vop_visarewards_logo_summary_default);
            yourCardText.setTextColor(getResources().getColor(clp.a.vop_dark_gray));
            mHandyFrameLayout.setBackground(getResources().getDrawable(clp.b.corner));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Request codes: 9001 is the QR scan, 9002 is adding a card and 200 is the pay screen. The
        // resultCode parameter hides the field of the same name, so the field passed to cln.a().o
        // is not changed here.
        if (requestCode == 9001)
        {
            // The scan result is accepted only with result code 0 and a data intent carrying the
            // Barcode extra.
            if (resultCode == 0 && data != null)
            {
                ccj barcode = data.getParcelableExtra("Barcode");
                String purchaseId = barcode.c;

                Intent intent = new Intent(this, VOPPayScreenActivity.class);
                intent.putExtra("purchaseId",purchaseId);
                // When this screen was opened from the points screen, the pay intent is handed
                // back with result 968 instead of being started here.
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
            // Point the card adapter at the current card list after a card was added.
            handyCardAdapter.d = cln.a().b.B;
            handyCardAdapter.a_4.a();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // This check runs after every request code. Without extras the whole screen reloads, but
        // only while cln.a().h is set; this branch leaves h unchanged.
        if (data == null || data.getExtras() == null)
        {
            if (cln.a().h)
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
            // Clear h before refreshing points, so a later result without extras does not reload
            // everything.
            cln.a().h = false;

            cln.a().i = new oz();
            cln.a().i.b = cln.a().b.i;
            cln.a().i.c = cln.a().b.s;
            cln.a().i.d = cln.a().b.y;

            oy request = new oy(context, cln.a().b.s);
            try
            {
                request.a(cln.a().i, new og()
                {
                    @Override
                    public void a(Object result)
                    {
                        cln.a().i = (oz) result;
                        pointsValue = Integer.valueOf(cln.a().i.a);

                        mPointsAmount.setText(cmf.a(Locale.getDefault(), pointsValue));
                        loadTransactions();
                    }

                    @Override
                    public void a(os taskResult)
                    {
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
     * Shows up to ten latest transactions grouped under date headers, or the empty view when there
     * are none.
     */
    final void showTransactions()
    {

        mLatestTransactionsLayout.setVisibility(View.GONE);
        mSectionProgressBar.setVisibility(View.GONE);
        mHandyCardSelectionLayout.setVisibility(View.GONE);
        mVisaCheckoutSelectionLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView_loader.setVisibility(View.GONE);

        if (cln.a().c.size() > 0)
        {
            mEmptyTransactionView.setVisibility(View.GONE);
            mLatestTransactionsLayout.setVisibility(View.VISIBLE);
            if (cln.a().c.size() > 10)
            {
                // Trims the shared list itself, so other readers of cln.a().c also see at most ten
                // entries. For example, 12 entries become 10, and the adapter below gets the
                // trimmed list.
                cln.a().c.subList(10, cln.a().c.size()).clear();
            }
            List<pf> elements = cln.a().c;
            List<clv> items = new ArrayList<clv>();

            // Header order comes from the cme comparator, not from insertion order.
            Map<String, List<pf>> elementsSorted = new TreeMap<String, List<pf>>(new cme());

            for (pf element : elements)
            {
                // The first ten characters of e are the grouping key, so every e must be at least
                // ten characters long. Entries sharing that prefix land under one header.
                String date = element.e.substring(0, 10);

                if (!elementsSorted.containsKey(date))
                {
                    List<pf> p = new ArrayList<pf>();
                    p.add(element);
                    elementsSorted.put(date, p);

                }
                else
                {
                    List<pf> p = elementsSorted.get(date);
                    p.add(element);
                    elementsSorted.put(date, p);
                }

            }

            // Each date adds one clu header followed by its purchases sorted with cmk. Example: 10
            // purchases over 3 dates give 13 items.
            for (String date : elementsSorted.keySet())
            {
                clu dateItem = new clu();
                dateItem.a = date;
                items.add(dateItem);

                List<pf> purchaseList = elementsSorted.get(date);
                Collections.sort(purchaseList, new cmk());

                for (pf purchase : purchaseList)
                {
                    clx TransactionItem = new clx();
                    TransactionItem.a = purchase;
                    items.add(TransactionItem);
                }

            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            // add the item decoration only once
            if (decorationAdded == false)
            {
                // showTransactions runs after every load and every collapse, so adding the
                // decoration each time would stack it.
                mRecyclerView.addItemDecoration(new ln(mRecyclerView.getContext(), layoutManager.i_2));
                decorationAdded = true;
            }
            mRecyclerView.setNestedScrollingEnabled(false);

            // The adapter gets both the trimmed raw list and the flattened header and row items.
            mRecyclerView.setAdapter(new clw(context, cln.a().c, items, cln.a().d.a, mRecyclerView));
        }
        else
        {
            mEmptyTransactionView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView_loader.setVisibility(View.GONE);
            mLatestTransactionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the stored profile cln.a().b itself as the request, with D cleared on it. On success
     * it stores the profile, g, points and card list, saves the names to preferences and loads
     * transactions. On failure it sets resultCode to 100 and loadFailed, so dismissing the dialog
     * closes the screen.
     */
    public final void loadProfile()
    {

        final qb request = new qb();
        request.a = cln.a().b;
        request.a.D = false;

        qc loginRequest = new qc(context, request);
        loginRequest.b = false;

        loginRequest.a(request, new og()
        {

            @Override
            public void a(Object result)
            {

                qb response = (qb) result;
                cln.a().b = response.a;

                cln.a().g = response.b;
                cln.a().i = response.c;
                cln.a().b.B = response.d;

                // These values come from the sent profile object, not from response.a.
                userEmail = request.a.i;
                firstName = request.a.e;
                lastName = request.a.g;

                boolean b = cmj.a(context).edit().putString("user_email", userEmail).commit();
                b = cmj.a(context).edit().putString("first_name_user", firstName).commit();
                b = cmj.a(context).edit().putString("last_name_user", lastName).commit();

                applyCardTheme();

                yourCardText.setEnabled(true);

                pointsValue = Integer.valueOf(cln.a().i.a);
                String points = "";
                // Spanish turns commas into dots and English turns dots into commas, so "1,234"
                // becomes "1.234" under Spanish. The check uses contains on the language code.
                if (Locale.getDefault().getLanguage().contains("es"))
                {
                    points = cmf.a(Locale.getDefault(), pointsValue);
                    mPointsAmount.setText(points.replace(",", "."));
                }
                else if (Locale.getDefault().getLanguage().contains("en"))
                {
                    points = cmf.a(Locale.getDefault(), pointsValue);
                    mPointsAmount.setText(points.replace(".", ","));
                }
                else
                {
                    mPointsAmount.setText(cmf.a(Locale.getDefault(), pointsValue));
                }

                loadTransactions();
            }

            @Override
            public void a(os taskResult)
            {
                resultCode = 100;
                loadFailed = true;
                yourCardText.setEnabled(false);
                showMessageDialog(taskResult.b);
            }
        });
    }
    /**
     * Requests the latest ten purchases for cln.a().b. Both outcomes leave cln.a().c non-null and
     * set dataLoaded, and a failure shows the empty view.
     */
    final void loadTransactions()
    {

        String email = null;
        String limit = "0";
        String pageSize = "10";

        pd purchaseRequest = new pd(context, email, limit, pageSize);
        purchaseRequest.b = false;

        purchaseRequest.a(cln.a().b, new og()
        {

            @Override
            public void a(Object object)
            {
                cln.a().c = (ArrayList<pf>) object;
                cln.n = -1;

                showTransactions();
                if (forceAlert)
                    showMessageDialog(context.getString(clp.f.vop_not_load));

                dataLoaded = true;

            }

            @Override
            public void a(os taskResult)
            {
                cln.a().c = new ArrayList<pf>();
                cln.n = -1;

                showTransactions();
                if (forceAlert)
                    showMessageDialog(context.getString(clp.f.vop_not_load));

                dataLoaded = true;
            }
        });
    }

    /**
     * Shows a one-button dialog that cannot be cancelled, so OK is the only way out.
     */
    public final void showMessageDialog(final String text)
    {

        String message = text;

        // Any message containing "null", or an empty one, is replaced by the general error text.
        if (message.contains("null") || message.isEmpty())
        {
            message = getString(clp.f.vop_error_general);
        }

        final cdr dialog = new cdr(this);
        View view = getLayoutInflater().inflate(clp.e.vop_dialog_general, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView viewText = (TextView) view.findViewById(clp.c.message);
        viewText.setText(message);

        TextView yesButton = (TextView) view.findViewById(clp.c.yes_button);
        yesButton.setText(getText(clp.f.vop_ok));

        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // Report resultCode to cln.a().o first, then finish only when a load failed.
                if (cln.a().o != null)
                {
                    cln.a().o.a(resultCode);
                }
                if (loadFailed)
                    finish();

            }
        });

        TextView noButton = (TextView) view.findViewById(clp.c.no_button);
        noButton.setVisibility(View.GONE);

        // A finishing activity has no window to attach the dialog to.
        if (!isFinishing())
        {
            dialog.show();
        }

    }

}
