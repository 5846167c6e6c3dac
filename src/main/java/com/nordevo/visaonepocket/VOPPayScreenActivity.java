/*
 * Runs a checkout screen where the user picks one of the stored cards and how many reward points
 * to spend against a purchase, then passes the split to VOPPaymentActivity. onCreate either reuses
 * the transaction already held in AppSession, or fetches configuration and logs in through
 * loadPaymentInfo; both paths then load the card image, build the card views and call
 * loadPurchases. loadPurchases takes the first purchase, converts its value into points with the
 * purchase's per-point rate, and wires a seek bar that keeps selectedPoints, pointsMoney and
 * cardAmount in step. The tap-to-pay and confirm buttons copy the shown card into
 * AppSession.cardDetails and start the payment screen with those amounts; request code 200 is
 * passed back to this activity's caller. Every failure goes through showErrorDialog, which can
 * notify AppSession's status listener and close the screen.
 */
package com.nordevo.visaonepocket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.GeneralDialog;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.Resources2;
import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.PurchaseError;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.ImageLoaderTask;
import com.evdedex.internal.CardBranding;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.ResponseCallback;
import com.evdedex.internal.AccountData;
import com.evdedex.internal.AppSettings;
import com.evdedex.internal.CreditCard3;
import com.evdedex.internal.TaskResult;
import com.evdedex.internal.AppConfigRequest;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.PurchasesRequest;
import com.evdedex.internal.Purchase;
import com.evdedex.internal.AccountState;
import com.evdedex.internal.LoginRequest;
import com.evdedex.internal.AnalyticsTracker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the points drawer callback, but the callback only records the chosen value; the seek
 * bar is what drives the amounts sent to payment.
 */
public class VOPPayScreenActivity extends StatusBarAwareActivity implements PointsDrawerFragment.PointsConfirmListener {

    /**
     * The static fields live on the class, not on one screen instance, so their values stay after
     * this activity finishes. purchaseList is replaced by each successful purchases reply.
     */
    public static List<Purchase> purchaseList = new ArrayList<>();
    /**
     * purchaseId comes from the "purchaseId" intent extra and is sent with the purchases request.
     * itemCategory is rebuilt from the merchant category on each successful purchases reply.
     */
    public static String purchaseId, itemCategory;
    public static String paymentMethod = "creditCard";
    /**
     * availablePoints is a copy of pointsBalance, maxPointsValue is the point count that covers
     * the whole total, and selectedPoints is the seek bar's current value; selectedPoints decides
     * which extras the pay buttons send.
     */
    public static int availablePoints = 0;
    public static int maxPointsValue = 0;
    public static int selectedPoints = 0;
    /**
     * Money value of a single point. At 0.0001, 10000 points are worth 1.00. It is replaced by the
     * purchase's redemptionValuePerPoint once purchases load.
     */
    BigDecimal pointsRate = new BigDecimal("0.0001");
    @BindView(Resources2.id.card)
    ImageView mCard;
    @BindView(Resources2.id.content_pay)
    RelativeLayout mContentPay;
    @BindView(Resources2.id.card_view_flipper)
    ViewAnimator mViewAnimator;
    @BindView(Resources2.id.vop_btn_switch_card)
    ImageView mSwitchCardButton;
    @BindView(Resources2.id.tap_to_pay_button)
    ImageView mTapToPayButton;
    @BindView(Resources2.id.info_icon)
    ImageView mInfoIcon;
    @BindView(Resources2.id.close_icon)
    ImageView mCloseIcon;
    @BindView(Resources2.id.alert_layout)
    RelativeLayout mAlertLayout;
    @BindView(Resources2.id.message_alert)
    TextViewFont mAlertMessageTips;
    @BindView(Resources2.id.updated_on_date)
    TextViewFont mUpdatedOnDateTextView;
    @BindView(Resources2.id.please_pay_text_2)
    TextView mPleasePayTextView2;
    @BindView(Resources2.id.total_price_in_points)
    TextView mTotalPriceInPoints;
    @BindView(Resources2.id.available_points)
    TextViewFont mAvailablePointsText;
    @BindView(Resources2.id.user_points)
    TextViewFont mUserPoints;
    @BindView(Resources2.id.points_text_2)
    TextViewFont mPointsText;
    @BindView(Resources2.id.confirm_button)
    TextViewFont mConfirmButton;
    @BindView(Resources2.id.points_number_text)
    TextViewFont mPointsTextDescrition;
    @BindView(Resources2.id.dot_progress_bar)
    DotProgressBar mProgressBar;
    @BindView(Resources2.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(Resources2.id.vop_payment_card_include)
    View mCardInclude;
    @BindView(Resources2.id.card_number_text)
    TextViewFont mCardNumerText;
    @BindView(Resources2.id.card_amount)
    TextViewFont mCardAmount;
    @BindView(Resources2.id.points_amount)
    TextViewFont mAmountPointsSelected;
    @BindView(Resources2.id.set_points_redeem_text_view)
    TextViewFont mPointsRedeem;
    @BindView(Resources2.id.titulo)
    LinearLayout titulo;
    /**
     * Receives the "checkout_progress" event once purchases have loaded.
     */
    AnalyticsTracker tracker;
    Context context;
    /**
     * Found with findViewById rather than bound; loadBankLogo draws the loaded bitmap into it.
     */
    ImageView bankLogo;
    /**
     * Purchase value; it is rounded up to two decimals after the points total for the label has
     * been computed.
     */
    BigDecimal totalAmount;
    String currency;
    /**
     * Part of the total charged to the card, that is totalAmount minus pointsMoney, or zero when
     * the points cover the whole total.
     */
    public BigDecimal cardAmount;
    /**
     * Money value of selectedPoints. It is set to exactly totalAmount when the selection covers
     * the whole purchase.
     */
    BigDecimal pointsMoney;
    /**
     * Parsed from paymentState.points; stays 0 when that string is null.
     */
    int pointsBalance;
    /**
     * Closes this screen when a "kill_loading" broadcast arrives; registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VOPPayScreenActivity.this.finish();
        }
    };
    /**
     * Last value given by onPointsConfirmed.
     */
    int pointsChoice;
    /**
     * Request code for the transaction summary screen; its result rebuilds the card views.
     */
    private int transactionRequestCode = 969;
    /**
     * Read from the "FLAG_FLOW" extra and forwarded unchanged to VOPPaymentActivity.
     */
    private boolean flowFlag = false;
    /**
     * Set to true before every error dialog this class shows, so pressing OK finishes the
     * activity.
     */
    private boolean closeOnError = false;
    /**
     * Value given to the status listener when an error dialog is confirmed; stays 0 unless the
     * login fails.
     */
    private int errorCode = 0;
    /**
     * The lesser of availablePoints and maxPointsValue, and the highest value the seek bar is
     * allowed to keep. With 3000 points available and 5000 needed it is 3000; with 8000 available
     * it is 5000.
     */
    public int minSelectablePoints = 0;
    /**
     * availablePoints minus selectedPoints, the balance shown to the user after the chosen points
     * are spent.
     */
    public int remainingPoints = 0;

    /**
     * Builds the screen. Loading is asynchronous when the transaction is missing, so the views
     * fill in later from the callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vop_pay_screen);
        // Registered before the early finish below, so the unregister in onDestroy always matches
        // a registration; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(closeReceiver, new IntentFilter("kill_loading"));
        // The purchase request key becomes the login auth token in loadPaymentInfo, so without it
        // there is nothing to load.
        if (AppSession.getInstance().purchaseRequest == null) {
            finish();
            return;
        }
        AppSession.initialized = false;

        context = VOPPayScreenActivity.this;

        tracker = new AnalyticsTracker(context);

        // Must run before any bound field is used; every m-prefixed view field is null until bind.
        ButterKnife.bind(this);

        purchaseId = getIntent().getStringExtra("purchaseId");
        flowFlag = getIntent().getBooleanExtra("FLAG_FLOW", false);

        bankLogo = findViewById(R.id.bank_name);

        mProgressBar.setVisibility(View.GONE);


        // No transaction yet means configuration and login are still needed; otherwise the data
        // held in AppSession from an earlier load is reused.
        if (AppSession.getInstance().transaction == null) {

            // With no stored configuration, a fresh AppConfig with id "11" is requested, and login
            // only starts after that request succeeds.
            if (AppSettings.getInstance().getConfig() == null) {
                AppConfigRequest fetcher = new AppConfigRequest(this);
                AppSession.getInstance().configuration = new AppConfig();

                AppSession.getInstance().configuration.id = "11";

                fetcher.send(AppSession.getInstance().configuration, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        loadPaymentInfo();
                    }

                    @Override
                    public void onError(TaskResult result) {
                        // A configuration failure ends the screen once the user presses OK;
                        // errorCode is still 0 at this point.
                        closeOnError = true;
                        showErrorDialog(result.message);
                    }
                });
            } else {
                // The cached configuration supplies the base URL that the logo paths are appended
                // to.
                AppSession.getInstance().configuration = AppSettings.getInstance().getConfig();
                loadPaymentInfo();
            }

        } else {
            // Same steps as the login success callback in loadPaymentInfo, but with the data
            // already in AppSession.
            loadCardImage();
            populateCards();
            loadBankLogo();
            // Integer.valueOf throws NumberFormatException on a non-numeric points string; a null
            // string leaves pointsBalance at 0.
            if (AppSession.getInstance().paymentState.points != null)
                pointsBalance = Integer.valueOf(AppSession.getInstance().paymentState.points);
            loadPurchases();
        }

        // Shows today's date, day first for Spanish and month first for every other language.
        mUpdatedOnDateTextView.setText(String.format(getString(R.string.vop_updated_on_date_summary), (Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage()) ? new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()) : new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()))));


        // Split track is turned off so the track is drawn continuously under the thumb. The call
        // is made only when the check below sees SDK level 22 or above.
        mSeekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.vop_progress_drawable));
        if (Build.VERSION.SDK_INT >= 22) {
            mSeekBar.setSplitTrack(false);
        }

    }

    /**
     * Builds the card views shown in the view animator with their card type logos and colors,
     * and sets up the button that switches between the cards.
     */
    private void populateCards() {
        // Called from onCreate, from the login callback and again after the summary screen
        // returns; the last case first removes all child views, so cards are not added twice.
        Typeface typeFace = FontCache.getInstance(getApplicationContext()).muliBold;

        // cardIndex counts the cards, from the start of the list, whose defaultFlag is not "true",
        // up to the first one that is. With flags false, false, true, false the result is 2, so
        // the third card is shown first.
        int cardIndex = 0;
        boolean unlockedCardFound = true;
        for (CreditCard3 cardInfo : AppSession.getInstance().transaction.creditCards) {

            // Inflated with no parent; the ViewAnimator supplies layout params when the view is
            // added.
            View cardSelectionLayout = getLayoutInflater().inflate(R.layout.vop_card_selection_layout, null);

            TextView cardType = cardSelectionLayout.findViewById(R.id.card_type);
            cardType.setText(getText(R.string.your_card_slide));
            cardType.setTypeface(typeFace);

            TextView cardBin = cardSelectionLayout.findViewById(R.id.card_bin);
            TextView starText = cardSelectionLayout.findViewById(R.id.star_image);
            String bin = cardInfo.bin;
            cardBin.setText(bin);
            cardBin.setTypeface(typeFace);

            ImageView cardImage = cardSelectionLayout.findViewById(R.id.card_image);
            // The pay buttons read this tag back to know which card is on screen.
            cardSelectionLayout.setTag(cardInfo);
            Drawable cardResource;



            // Custom branding uses white text and custom card drawables; default branding uses the
            // calendar highlight color and the default drawables.
            if (!CardBranding.usesDefaultColors()) {
                //custom colors
                cardBin.setTextColor(getResources().getColor(R.color.white));
                cardType.setTextColor(getResources().getColor(R.color.white));
                starText.setTextColor(getResources().getColor(R.color.white));

                // Any franchiseId other than "1" to "4" falls to the default case.
                switch (cardInfo.franchiseId) {
                    case "1":
                        // VTM
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_icon_vtm_custom);
                        break;
                    case "2":
                        // MasterCard
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_master_add_card_custom);
                        break;
                    case "3":
                        // American Express
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_amex_add_card_custom);
                        break;
                    case "4":
                        // Diners CLub
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_diners_add_card_custom);
                        break;
                    default:
                        // Discover
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_discover_add_card_custom);
                        break;
                }
            } else {
                //default colors
                cardBin.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
                cardType.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
                starText.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
                switch (cardInfo.franchiseId) {
                    case "1":
                        // VTM
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_icon_vtm_default);
                        break;
                    case "2":
                        // MasterCard
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_master_add_card_default);
                        break;
                    case "3":
                        // American Express
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_amex_add_card_default);
                        break;
                    case "4":
                        // Diners CLub
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_diners_add_card_default);
                        break;
                    default:
                        // Discover
                        cardResource = ContextCompat.getDrawable(context, R.drawable.vop_discover_add_card_default);
                        break;
                }
            }
            //Fin custom colors

            if (cardResource == null) {
                cardImage.setVisibility(View.GONE);
            } else {
                cardImage.setImageDrawable(cardResource);
            }

            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // string, or null, is false.
            boolean actualCardLocked = Boolean.parseBoolean(cardInfo.defaultFlag);

            if (!actualCardLocked) {
                if (unlockedCardFound) {
                    cardIndex++;
                }
            } else {
                unlockedCardFound = false;
            }
            // Children are added in the same order as creditCards, so the child index matches the
            // list index.
            mViewAnimator.addView(cardSelectionLayout);
        }

        mViewAnimator.setDisplayedChild(0);
        // showNext wraps from the last card back to the first.
        mSwitchCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewAnimator.showNext();
            }
        });

        // Show the starting card without animation
        ViewAnimator viewAnimator = mViewAnimator;
        // The in and out animations are saved, cleared for the jump to cardIndex, and then
        // restored so that later switches animate. If cardIndex equals the number of cards,
        // ViewAnimator wraps it back to the first child.
        Animation inAnimation = viewAnimator.getInAnimation();
        Animation outAnimation = viewAnimator.getOutAnimation();

        viewAnimator.setInAnimation(null);
        viewAnimator.setOutAnimation(null);

        viewAnimator.setDisplayedChild(cardIndex);

        viewAnimator.setInAnimation(inAnimation);
        viewAnimator.setOutAnimation(outAnimation);
    }

    /**
     * Loads the card image and sets the branded backgrounds. It must run before loadBankLogo,
     * which reads the size of mCard's drawable.
     */
    private void loadCardImage() {
        try {
            // Drops the first slash and the "v1/logos/" segment, then appends ".png" to the base
            // from AppSession.getInstance().configuration.getBaseUrl(). "/v1/logos/abc" becomes "abc.png".
            String decodePath = AppSession.getInstance().accountState.timestamp.replaceFirst("/", "");
            String logoUrl = (AppSession.getInstance().configuration.getBaseUrl()) + decodePath.replace("v1/logos/", "") + ".png";

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Picasso loads asynchronously and sets the placeholder at once, so mCard has a
            // drawable even before the download ends.
            Picasso.get().load(logoUrl).placeholder(R.drawable.vop_visarewards_card_handy_default).into(mCard, null);

            // Custom branding also changes the switch arrow and the title background, so all three
            // views are set on each branch.
            if (!CardBranding.usesDefaultColors()) {
                //custom colors
                mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_custom);
                mTapToPayButton.setBackgroundResource(R.drawable.animationbtnpagar_custom);
                titulo.setBackgroundResource(R.drawable.vop_visarewards_logo);
            }else{
                //default colors
                mTapToPayButton.setBackgroundResource(R.drawable.animationbtnpagar_default);
                titulo.setBackgroundResource(R.drawable.vop_visarewards_logo_default);
                mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_default);
            }

        } catch (Exception e) {
            // Any exception from the path building, for example a null accountState or timestamp,
            // falls back to the default backgrounds; mCard then gets no image from this method.
            mTapToPayButton.setBackgroundResource(R.drawable.animationbtnpagar_default);
            titulo.setBackgroundResource(R.drawable.vop_visarewards_logo_default);
            mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_default);
        }

        // Every background set above must be an animation-list drawable, or this cast throws
        // ClassCastException. start() plays the frames of the tap-to-pay button.
        AnimationDrawable frameAnimation = (AnimationDrawable) mTapToPayButton.getBackground();
        frameAnimation.start();


    }

    /**
     * Remove all the Receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made at the top of onCreate.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on every start, so fonts and listeners are set again each time; a new listener replaces
     * the old one.
     */
    @Override
    public void onStart() {
        super.onStart();

        /* Modify the fonts on this activity */
        FontCache fontCache = FontCache.getInstance(getApplicationContext());

        mUpdatedOnDateTextView.setTypeface(fontCache.muliRegular);
        mPleasePayTextView2.setTypeface(fontCache.muliBold);
        mTotalPriceInPoints.setTypeface(fontCache.openSansBold);
        mAvailablePointsText.setTypeface(fontCache.muliSemibold);
        mUserPoints.setTypeface(fontCache.muliSemibold);
        mPointsText.setTypeface(fontCache.openSansBold);
        mConfirmButton.setTypeface(fontCache.muliRegular);
        mAlertMessageTips.setTypeface(fontCache.muliRegular);
        mPointsTextDescrition.setTypeface(fontCache.muliRegular);
        mCardNumerText.setTypeface(fontCache.muliRegular);
        mCardAmount.setTypeface(fontCache.muliSemibold);
        mAmountPointsSelected.setTypeface(fontCache.muliSemibold);
        mPointsRedeem.setTypeface(fontCache.muliRegular);

        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cancel dialog ends the screen on yes without calling setResult, so the
                // caller receives whatever result was last set. No only dismisses the dialog.
                final GeneralDialog dialog = new GeneralDialog(context);

                View cancelView = getLayoutInflater().inflate(R.layout.vop_dialog_cancel_transaction, null);

                dialog.setContentView(cancelView);

                TextView yesButton = cancelView.findViewById(R.id.yes_button);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                TextView noButton = cancelView.findViewById(R.id.no_button);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary screen is opened for a result, and its return makes onActivityResult
                // rebuild the cards.
                Intent intent = new Intent(VOPPayScreenActivity.this, VOPTransactionSummaryActivity.class);
                intent.putExtra("from_points_activity", true);
                startActivityForResult(intent, transactionRequestCode);

            }
        });
        mTapToPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View currentView = mViewAnimator.getCurrentView();

                // Each card view carries its CreditCard3 as a tag, set in populateCards. The loop below
                // finds the matching entry by field creditCardId. When several entries match, the last one
                // wins; when none does, AppSession.getInstance().cardDetails keeps its old value.
                CreditCard3 actualCard = (CreditCard3) currentView.getTag();

                for (CreditCard3 cardInfo : AppSession.getInstance().transaction.creditCards) {
                    if (cardInfo.creditCardId.equals(actualCard.creditCardId)) {
                        AppSession.getInstance().cardDetails = cardInfo;
                    }
                }
                // When points are selected, the points money and point count are added, and
                // cardAmount keeps the value the seek bar last computed. With no points, the whole
                // total goes on the card. With a total of 50.00 and no points, MONEY_CREDITCARD is
                // 50.0. Amounts are sent as floats.
                Intent intent = new Intent(context, VOPPaymentActivity.class);
                if (selectedPoints > 0) {
                    intent.putExtra("MONEY_POINT", pointsMoney.floatValue());
                    intent.putExtra("TOTAL_POINT", selectedPoints);
                } else {
                    cardAmount = totalAmount;
                }
                intent.putExtra("MONEY_CREDITCARD", cardAmount.floatValue());
                intent.putExtra("FLAG_FLOW", flowFlag);

                // A result for request code 200 is forwarded to this activity's caller in
                // onActivityResult.
                startActivityForResult(intent, 200);
            }
        });
        // Does the same work as the tap-to-pay button, so a change to one handler has to be made
        // in both.
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View currentView = mViewAnimator.getCurrentView();

                CreditCard3 actualCard = (CreditCard3) currentView.getTag();

                for (CreditCard3 cardInfo : AppSession.getInstance().transaction.creditCards) {
                    if (cardInfo.creditCardId.equals(actualCard.creditCardId)) {
                        AppSession.getInstance().cardDetails = cardInfo;
                    }
                }
                Intent intent = new Intent(context, VOPPaymentActivity.class);
                if (selectedPoints > 0) {
                    intent.putExtra("MONEY_POINT", pointsMoney.floatValue());
                    intent.putExtra("TOTAL_POINT", selectedPoints);
                } else {
                    cardAmount = totalAmount;
                }
                intent.putExtra("MONEY_CREDITCARD", cardAmount.floatValue());
                intent.putExtra("FLAG_FLOW", flowFlag);

                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * Only stores the drawer's choice; selectedPoints and the shown amounts are not changed here.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onPointsConfirmed(int pointsChoice) {
        this.pointsChoice = pointsChoice;
    }


    /**
     * Used when the purchase list is empty or the purchase value is "0.0"; the caller sees
     * RESULT_CANCELED.
     */
    final void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The summary screen's request code skips super; all other codes go to it first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == transactionRequestCode) {
            // The old card views must be removed first, because populateCards adds one child per
            // card.
            mViewAnimator.removeAllViews();
            populateCards();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 200 copies the payment screen's data into this activity's result with code
        // 200 but keeps the screen open; request code 100 closes it.
        if (requestCode == 200) {
            setResult(200, data);
        } else if (requestCode == 100) {
            finish();
        }
    }

    /**
     * Logs in with the purchase request key. On success it rebuilds the views, and on failure it
     * shows a dialog that closes the screen.
     */
    public final void loadPaymentInfo() {
        // Starts from a fresh AccountData, so earlier payment data is dropped. A successful reply stores
        // all four parts before any view is built.
        AppSession.getInstance().transaction = new AccountData();
        AppSession.getInstance().transaction.authToken = AppSession.getInstance().purchaseRequest.key;
        AccountState state = new AccountState();
        state.account = AppSession.getInstance().transaction;
        // The login is sent with the account marked as not enabled; the reply's account replaces
        // this object on success.
        state.account.isEnabled = false;
        LoginRequest loginRequest = new LoginRequest(context, state);
        loginRequest.send(state, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                AppSession.getInstance().transaction = ((AccountState) result).account;
                AppSession.getInstance().accountState = ((AccountState) result).bank;
                AppSession.getInstance().paymentState = ((AccountState) result).points;
                AppSession.getInstance().transaction.creditCards = ((AccountState) result).cards;
                // The card image is loaded before loadPurchases, so mCard already has at least its
                // placeholder when loadBankLogo reads its size.
                loadCardImage();
                // Same parse as in onCreate; a null points string leaves pointsBalance at 0.
                if (AppSession.getInstance().paymentState.points != null)
                    pointsBalance = Integer.valueOf(AppSession.getInstance().paymentState.points);
                populateCards();
                loadPurchases();
            }

            @Override
            public void onError(TaskResult result) {
                // 100 is passed to AppSession.getInstance().statusListener when the user confirms the error dialog.
                errorCode = 100;
                closeOnError = true;
                showErrorDialog(result.message);
            }
        });
    }

    /**
     * Load the purchase information, if this step has any error cancel the transaction.
     */
    private void loadPurchases() {
        // Both the step and the request number are sent as "1".
        final String STEP = "1", REQUEST_NUMBER = "1";

        PurchasesRequest purchasesRequest = new PurchasesRequest(context, purchaseId, STEP, REQUEST_NUMBER);

        purchasesRequest.send(AppSession.getInstance().transaction, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {

                // The reply is cast to a list of Purchase and replaces the static purchaseList.
                purchaseList = (ArrayList<Purchase>) result;

                // Only the first purchase is used. An empty list gives null, which cancels the
                // screen below.
                AppSession.getInstance().primaryCard = purchaseList.isEmpty() ? null : purchaseList.get(0);
// Primary Card is null
                if (AppSession.getInstance().primaryCard == null) {
                    PurchaseError error = PurchaseError.INVALID_PURCHASE_ID;
                    cancelAndFinish();
                    return;
                    //Value is zero
                } else if (AppSession.getInstance().primaryCard.value.equals("0.0")) {
                    PurchaseError error = PurchaseError.INVALID_PURCHASE_ID;
                    cancelAndFinish();
                    return;
                }
// end primarycard is null

                if (AppSession.getInstance().primaryCard.merchant.category != null && !AppSession.getInstance().primaryCard.merchant.category.equals(""))
                    itemCategory = AppSession.getInstance().primaryCard.merchant.category.trim().replace(" ", "_");
                else
                    itemCategory = "";


                HashMap<String, String> checkoutParams = new HashMap<>();
                checkoutParams.put("checkout_step", "1");
                checkoutParams.put("item_category", itemCategory);

                tracker.a("checkout_progress", checkoutParams);
                // The value string goes through a double before becoming a BigDecimal; a
                // non-numeric value throws NumberFormatException.
                totalAmount = BigDecimal.valueOf(Double.valueOf(AppSession.getInstance().primaryCard.value));
                currency = AppSession.getInstance().primaryCard.currencyIso;
                String transactionID = AppSession.getInstance().primaryCard.purchaseId;

                new StringBuilder("Purchase ID: ").append(purchaseId).append(" Value: ").append(totalAmount.toString()).append(" ").append(currency).append("TransactionId: ").append(transactionID);
                // The rate string is parsed as a BigDecimal; a non-numeric rate throws
                // NumberFormatException.
                pointsRate = new BigDecimal(AppSession.getInstance().primaryCard.redemptionValuePerPoint);
// El equivalentt for the Whole price is calculated

                if (Locale.getDefault().getLanguage().contains("es")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), AmountFormatter.pointsFor(totalAmount, pointsRate));
                    String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                    mTotalPriceInPoints.setText(valueTextSelectedPointsString);
                } else if (Locale.getDefault().getLanguage().contains("en")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), AmountFormatter.pointsFor(totalAmount, pointsRate));
                    String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                    mTotalPriceInPoints.setText(valueTextSelectedPointsString);
                } else {
                    mTotalPriceInPoints.setText(AmountFormatter.format(Locale.getDefault(), AmountFormatter.pointsFor(totalAmount, pointsRate)));
                }


                // Rounds up to cents, so 12.345 becomes 12.35. maxPointsValue and every amount
                // after this line use the rounded total.
                totalAmount = totalAmount.setScale(2, RoundingMode.CEILING);

                mProgressBar.setVisibility(View.GONE);
                mCardInclude.setVisibility(View.VISIBLE);
                mContentPay.setVisibility(View.VISIBLE);

                loadBankLogo();


                // The card amount starts at zero and is replaced once the split is known below.
                mCardAmount.setText(AmountFormatter.format(BigDecimal.ZERO, currency, true));
                availablePoints = pointsBalance;
                maxPointsValue = AmountFormatter.pointsFor(totalAmount, pointsRate);// the seekbar and prices

                // The default selection spends as many points as can be used. If 5000 points cover
                // the total and 3000 are available, 3000 are selected and 0 remain.
                minSelectablePoints = (availablePoints >= maxPointsValue ? maxPointsValue : availablePoints);
                //set default values
                selectedPoints = minSelectablePoints;
                remainingPoints = availablePoints - selectedPoints;



                if (Locale.getDefault().getLanguage().contains("es")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), remainingPoints);
                    String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                    mUserPoints.setText(valueTextSelectedPointsString);
                } else if (Locale.getDefault().getLanguage().contains("en")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), remainingPoints);
                    String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                    mUserPoints.setText(valueTextSelectedPointsString);
                } else {
                    mUserPoints.setText(AmountFormatter.format(Locale.getDefault(), (remainingPoints)));
                }

                pointsMoney = AmountFormatter.pointsValue(selectedPoints, pointsRate);

                // A selection that covers the whole total sets pointsMoney to the exact total, so
                // the card part below comes out as zero and not as a rounding leftover.
                if (selectedPoints == maxPointsValue) {
                    pointsMoney = totalAmount;
                }

                if (Locale.getDefault().getLanguage().contains("es")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), minSelectablePoints);
                    String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                    mAmountPointsSelected.setText(valueTextSelectedPointsString);
                } else if (Locale.getDefault().getLanguage().contains("en")) {
                    String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), minSelectablePoints);
                    String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                    mAmountPointsSelected.setText(valueTextSelectedPointsString);
                } else {
                    mAmountPointsSelected.setText(AmountFormatter.format(Locale.getDefault(), (minSelectablePoints)));
                }

                //card equivalent
                if (selectedPoints == maxPointsValue){
                    cardAmount = BigDecimal.ZERO;
                    mCardAmount.setText(AmountFormatter.format(cardAmount, currency, true));
                }else{
                    // setScale(2, 0) rounds away from zero, so 30.004 becomes 30.01.
                    cardAmount = (totalAmount.subtract(pointsMoney)).setScale(2, 0);
                    mCardAmount.setText(AmountFormatter.format(cardAmount, currency, true));
                }
                // The seek bar listener is attached only further down, so these setProgress calls
                // fire no callback; that is why every label is set by hand here.
                mSeekBar.setMax(maxPointsValue);
                mSeekBar.setProgress(minSelectablePoints);
                // Move the selection to zero when the available points are worth one unit or less
                BigDecimal phase = new BigDecimal(availablePoints).multiply(pointsRate);
                // With a rate of 0.01, 100 available points are worth 1.00 and give a result of 0,
                // so the selection resets to zero; 101 points give 1.01 and keep the default
                // selection.
                int booleanVal = phase.compareTo(BigDecimal.ONE);
                if (booleanVal <= 0) {
                    mSeekBar.setProgress(0);
                    //trying to reset points
                    selectedPoints = 0;
                    pointsMoney = BigDecimal.ZERO;
                    cardAmount = totalAmount;
                    mCardAmount.setText(AmountFormatter.format(cardAmount, currency, true));
                    // The remaining-points label below shows the full balance, because nothing is
                    // spent.
                    mAmountPointsSelected.setText(AmountFormatter.format(Locale.getDefault(), selectedPoints));

                    if (Locale.getDefault().getLanguage().contains("es")) {
                        String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), availablePoints);
                        String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                        mUserPoints.setText(valueTextSelectedPointsString);
                    } else if (Locale.getDefault().getLanguage().contains("en")) {
                        String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), availablePoints);
                        String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                        mUserPoints.setText(valueTextSelectedPointsString);
                    } else {
                        mUserPoints.setText(AmountFormatter.format(Locale.getDefault(), (availablePoints)));
                    }
                }
                // balanceVal is 1 when the default selection is worth more than one unit of money.
                // It is computed once, so later seek bar moves do not change it.
                final int balanceVal = new BigDecimal(minSelectablePoints).multiply(pointsRate).compareTo(BigDecimal.ONE);
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mAlertLayout.setVisibility(View.GONE);

                        // With no usable points the bar is pinned at zero and none of the amounts
                        // change.
                        if (minSelectablePoints == 0) {
                            seekBar.setProgress(minSelectablePoints);
                        } else {
                            if (progress > minSelectablePoints && balanceVal == 1) {
                                seekBar.setProgress(minSelectablePoints);
                                mAlertLayout.setVisibility(View.VISIBLE);
                                mAlertMessageTips.setText(context.getText(R.string.mimimum_points_additional));
                                // The alert hides itself after 2000 ms.
                                mAlertMessageTips.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAlertLayout.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            }
                            if (progress >= minSelectablePoints) {
                                seekBar.setProgress(minSelectablePoints);
                            }
                            // The value is read back from the bar after clamping, not from
                            // progress, so it is never above minSelectablePoints.
                            selectedPoints = seekBar.getProgress();
                            //selected points
                            if (Locale.getDefault().getLanguage().contains("es")) {
                                String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), selectedPoints);
                                String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                                mAmountPointsSelected.setText(valueTextSelectedPointsString);
                            } else if (Locale.getDefault().getLanguage().contains("en")) {
                                String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), selectedPoints);
                                String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                                mAmountPointsSelected.setText(valueTextSelectedPointsString);
                            } else {
                                mAmountPointsSelected.setText(AmountFormatter.format(Locale.getDefault(), (selectedPoints)));
                            }

                            //remaining points
                            int r = availablePoints - selectedPoints;
                            remainingPoints = r;

                            if (Locale.getDefault().getLanguage().contains("es")) {
                                String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), remainingPoints);
                                String valueTextSelectedPointsString = pointsSelectedString.replace(",", ".");
                                mUserPoints.setText(valueTextSelectedPointsString);
                            } else if (Locale.getDefault().getLanguage().contains("en")) {
                                String pointsSelectedString = AmountFormatter.format(Locale.getDefault(), remainingPoints);
                                String valueTextSelectedPointsString = pointsSelectedString.replace(".", ",");
                                mUserPoints.setText(valueTextSelectedPointsString);
                            } else {
                                mUserPoints.setText(AmountFormatter.format(Locale.getDefault(), (remainingPoints)));
                            }

                            // Calculation
                            pointsMoney = AmountFormatter.pointsValue(selectedPoints, pointsRate);

                            if (selectedPoints == maxPointsValue) {
                                pointsMoney = totalAmount;
                                cardAmount = BigDecimal.ZERO;
                            } else {
                                cardAmount = (totalAmount.subtract(pointsMoney)).setScale(2, 0);
                            }

                            mCardAmount.setText(AmountFormatter.format(cardAmount, currency, true));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // When the user lets go: no usable points shows a notice. A selection
                        // worth one unit or less snaps to zero, and that setProgress call runs
                        // onProgressChanged, which resets the labels and amounts.
                        if (minSelectablePoints == 0) {//no rewards points
                            mAlertLayout.setVisibility(View.VISIBLE);
                            mAlertMessageTips.setText(context.getText(R.string.dont_have_points));
                            mAlertMessageTips.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAlertLayout.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else {//has rewards points
                            if (mSeekBar.getProgress() > 0) {//positive points
                                // With a rate of 0.01, releasing at 80 points gives 0.80, so the
                                // selection goes back to zero and the minimum notice shows.
                                int phase = new BigDecimal(selectedPoints).multiply(pointsRate).compareTo(BigDecimal.ONE);
                                if (phase <= 0) {
                                    seekBar.setProgress(0);
                                    mAlertLayout.setVisibility(View.VISIBLE);
                                    mAlertMessageTips.setText(context.getText(R.string.applicable_minimum_points));
                                    mAlertMessageTips.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAlertLayout.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                }
                            }
                        }
                    }
                });


            }

            @Override
            public void onError(TaskResult result) {
                // A purchases failure closes the screen after OK, with errorCode still at whatever
                // value it had.
                closeOnError = true;
                showErrorDialog(result.message);
            }
        });
    }

    /**
     * Shows a dialog with the given error message.
     */
    public final void showErrorDialog(String message) {
        // Any message that contains the text "null" is replaced by the general error string.
        if (message.contains("null")) {
            message = context.getString(R.string.vop_error_general);
        }
        final GeneralDialog dialog = new GeneralDialog(context);

        View errorView = getLayoutInflater().inflate(R.layout.vop_dialog_general, null);

        dialog.setContentView(errorView);
        // The dialog cannot be cancelled, so OK is the only way out. The OK handler does not
        // dismiss it; it notifies the listener and finishes only when closeOnError is set.
        dialog.setCancelable(false);

        TextView confirmTextView = errorView.findViewById(R.id.message);
        confirmTextView.setText(message);

        TextView okButton = errorView.findViewById(R.id.yes_button);
        okButton.setText(context.getText(R.string.vop_ok));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppSession.getInstance().statusListener != null) {
                    // errorCode is 0 unless the login has failed, in which case it is 100.
                    AppSession.getInstance().statusListener.onStatusChanged(errorCode);
                }
                if (closeOnError) {
                    finish();
                }
            }
        });

        View noButton = errorView.findViewById(R.id.no_button);
        // Only the OK button is shown for errors.
        noButton.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * The back key opens the same cancel dialog as the close icon. It does not reach
     * super.onKeyDown and returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final GeneralDialog dialog = new GeneralDialog(context);

            View cancelView = getLayoutInflater().inflate(R.layout.vop_dialog_cancel_transaction, null);

            dialog.setContentView(cancelView);

            TextView yesButton = cancelView.findViewById(R.id.yes_button);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            TextView noButton = cancelView.findViewById(R.id.no_button);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the bank logo from the URL given by the configuration as a bitmap into the bank
     * logo image.
     */
    final void loadBankLogo() {
        // A null type leaves the bank logo empty. The URL is built with the same rule as the card
        // image: the first slash and "v1/logos/" are dropped, and ".png" is added to the base URL.
        if (AppSession.getInstance().accountState.type != null) {
            String decodePath = AppSession.getInstance().accountState.type.replaceFirst("/", "");
            String logoUrl = AppSession.getInstance().configuration.getBaseUrl() + decodePath.replace("v1/logos/", "") + ".png";
            //Load into bank_logo image
            ImageLoaderTask onIcon = new ImageLoaderTask(mCard.getDrawable().getIntrinsicWidth(), mCard.getDrawable().getBounds().height());
            onIcon.listener = new ImageLoaderTask.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap theBitmap) {
                    // Called when the bitmap is ready; the image view is set before the bitmap is
                    // stored in AppSession.
                    bankLogo.setImageBitmap(theBitmap);
                    // The bitmap is also kept in shared state on AppSession.getInstance().cardImage.
                    AppSession.getInstance().cardImage = theBitmap;
                }
            };

            onIcon.execute(((logoUrl)));
        }

    }
}
