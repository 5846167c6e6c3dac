/*
 * Runs the last step of a payment. It shows the selected card, animates it down toward the paywave
 * icon, sends one purchase request built from the intent extras and AppSession data, and then
 * shows either a paid summary or a declined screen. onCreate sets up branding and the card view.
 * Work that needs measured views is chained through View.post runnables and the animator listener,
 * so the request is only sent from onAnimationEnd. State shared with other screens lives in
 * AppSession, in VOPPayScreenActivity's static fields and in this class's static paymentExtras,
 * usedPointsAmount and pointsConversion.
 */
package com.nordevo.visaonepocket;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.nordevo.visaonepocket.transactiondetail.VOPTransactionDetailActivity;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.ImageLoaderTask;
import com.evdedex.internal.CardBranding;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.ServiceTask;
import com.evdedex.internal.RequestManager;
import com.evdedex.internal.ResponseCallback;
import com.evdedex.internal.TaskResult;
import com.evdedex.internal.AppConfigRequest;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.ErrorInfo;
import com.evdedex.internal.Purchase;
import com.evdedex.internal.ApiResponse;
import com.evdedex.internal.PurchaseResult;
import com.evdedex.internal.TransactionRequest;
import com.evdedex.internal.PurchaseData;
import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.AppUtils;
import com.evdedex.internal.DotProgressBarHolder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

public class VOPPaymentActivity extends StatusBarAwareActivity {

    AnalyticsTracker analyticsTracker;
    /**
     * Static, so it is shared by every instance and outlives this one. It is assigned from the
     * intent extras when the card animation ends, and read again in the success callback to pick
     * which totals to show.
     */
    static public Bundle paymentExtras;
    /**
     * Read from the FLAG_FLOW extra. When true, opening transaction details also finishes this
     * activity at once.
     */
    boolean flagFlow = false;
    Context context;

    ImageView cardImage, bankNameImage;
    /**
     * Root content height, captured after layout by a posted runnable. The card's downward
     * translation is computed from it.
     */
    int contentHeight;
    int paywaveIconTop;
    @BindView(R.id.mCardLinearLayout)
    LinearLayout mCardLinearLayout;
    @BindView(R.id.mPaywavePaymentIconImageView)
    ImageView mPaywavePaymentIconImageView;
    int paywaveIconHeight;
    int cardLayoutTop;
    @BindView(R.id.mViewAnimator)
    ViewAnimator mViewAnimator;
    @BindView(R.id.mTextUsTotal)
    TextView mTextUsTotal;
    @BindView(R.id.mTextPointsTotal)
    TextView mTextPointsTotal;
    @BindView(R.id.mTransactionDetailsButton)
    TextView mTransactionDetailsButton;
    @BindView(R.id.mTransactionDeclinedTextView)
    TextView mTransactionDeclinedTextView;
    @BindView(R.id.mInfoIcon)
    ImageView mInfoIcon;
    @BindView(R.id.mTransactionOkayLayout)
    RelativeLayout mTransactionOkayLayout;
    @BindView(R.id.mTransactionDeclinedLayout)
    RelativeLayout mTransactionDeclinedLayout;
    @BindView(R.id.mYouPaidTextView)
    TextView mYouPaidTextView;
    @BindView(R.id.mYouPaidAmountCard)
    TextView mYouPaidAmountCard;
    @BindView(R.id.mYouPaidAmountPoints)
    TextView mYouPaidAmountPoints;
    @BindView(R.id.mMore)
    TextView mMore;
    @BindView(R.id.mSwitchCardButton)
    ImageView mSwitchCardButton;
    @BindView(R.id.mTotalCard)
    LinearLayout mTotalCard;
    @BindView(R.id.mTotalPoints)
    LinearLayout mTotalPoints;
    @BindView(R.id.mTransactionDeclinedBodyTextView)
    TextView mTransactionDeclinedBodyTextView;
    @BindView(R.id.mErrorCodeTextView)
    TextView mErrorCodeTextView;
    @BindView(R.id.mErrorCodeContentTextView)
    TextView mErrorCodeContentTextView;
    @BindView(R.id.mReferenceIdTextView)
    TextView mReferenceIdTextView;
    @BindView(R.id.mReferenceIdContentTextView)
    TextView mReferenceIdContentTextView;
    @BindView(R.id.mTryAgainButton)
    TextView mTryAgainButton;

    @BindView(R.id.titulo)
    LinearLayout titulo;

    double purchasePrice;
    String currencyIso;
    boolean usedPointsFlag;
    String ccToken, ccId;
    /**
     * Static text values for the points spent and their money value. Both are set first from the
     * request and then overwritten from the response. Each becomes "0" when the matching field is
     * absent.
     */
    public static String usedPointsAmount, pointsConversion;
    FrameLayout container;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vop_payment_activity);
        context = this;
        analyticsTracker = new AnalyticsTracker(context);
        container = (FrameLayout) findViewById(R.id.container);
        // Must follow setContentView: the @BindView fields are only filled here, and they are used
        // straight after (mInfoIcon, titulo, mSwitchCardButton).
        ButterKnife.bind(this);


        Intent intent = getIntent();
        if (intent != null) {
            // These extras are stored in fields, but the request built later takes its card token,
            // id and currency from AppSession instead.
            purchasePrice = getIntent().getDoubleExtra("purchase_price", 0);
            usedPointsFlag = getIntent().getBooleanExtra("used_points", false);
            ccToken = getIntent().getStringExtra("cc_token");
            ccId = getIntent().getStringExtra("cc_id");
            currencyIso = getIntent().getStringExtra("currency_iso");
        }

        flagFlow = getIntent().getBooleanExtra("FLAG_FLOW", false);
        cardImage = (ImageView) findViewById(R.id.card);

        bankNameImage = (ImageView) findViewById(R.id.bank_name);
        mInfoIcon.setVisibility(View.GONE);
        final View rootView = findViewById(android.R.id.content);
        // Fall back to the default resources if anything here fails
        try {
            // Builds the logo URL by removing the first "/" and then the "v1/logos/" prefix, and
            // appending ".png" to the base URL. For example, "/v1/logos/abc" becomes "abc", giving
            // baseUrl + "abc.png".
            String sp = AppSession.getInstance().accountState.timestamp;
            sp = sp.replaceFirst("/", "");
            String bankLogoUrl = AppSession.getInstance().configuration.getBaseUrl() + sp.replace("v1/logos/", "") + ".png";
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            final Picasso imageLoader = Picasso.get();
            // Picasso puts the placeholder into cardImage straight away. That gives loadCardLogo a
            // drawable to measure later.
            imageLoader.load(bankLogoUrl).placeholder(R.drawable.vop_visarewards_card_handy_default).into(cardImage, null);
            // The same branding check chooses the default or custom title logo and back arrow. The
            // card text colours and franchise icons below follow the same check.
            if (CardBranding.usesDefaultColors()) {
                titulo.setBackgroundResource(R.drawable.vop_visarewards_logo_default);
                mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_default);
            } else {
                mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_custom);
                titulo.setBackgroundResource(R.drawable.vop_visarewards_logo_white_custom);
            }
        } catch (Exception e) {
            // Reached if anything above throws, for example when timestamp or configuration is
            // null. The default title and arrow are then shown, and the custom drawables are never
            // used.
            titulo.setBackgroundResource(R.drawable.vop_visarewards_logo_default);
            mSwitchCardButton.setBackgroundResource(R.drawable.arrow_left_default);
        }

        // A bitmap cached by loadCardLogo skips the download entirely. Otherwise the logo is
        // fetched, first creating and loading AppSession.getInstance().configuration with "11" if it is missing.
        if (AppSession.getInstance().cardImage == null) {
            // Assigned before the request is sent, so configuration is no longer null even if the
            // request fails. onError does nothing, so in that case no bank logo is loaded on this
            // opening.
            if (AppSession.getInstance().configuration == null) {
                AppSession.getInstance().configuration = new AppConfig();
                AppSession.getInstance().configuration.id = "11";
                new AppConfigRequest(VOPPaymentActivity.this).send(AppSession.getInstance().configuration, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // This path builds the URL from accountState.type, not timestamp. It uses
                        // the base URL of the returned config rather than the stored object.
                        String sp = AppSession.getInstance().accountState.type;
                        sp = sp.replaceFirst("/", "");
                        String bankLogoUrl = ((AppConfig) response).getBaseUrl() + sp.replace("v1/logos/", "") + ".png";
                        loadCardLogo(bankLogoUrl);
                    }

                    @Override
                    public void onError(TaskResult error) {

                    }
                });
            } else {
                String sp = AppSession.getInstance().accountState.type;
                sp = sp.replaceFirst("/", "");
                String bankLogoUrl = AppSession.getInstance().configuration.getBaseUrl() + sp.replace("v1/logos/", "") + ".png";
                loadCardLogo(bankLogoUrl);
            }
        } else
            bankNameImage.setImageBitmap(AppSession.getInstance().cardImage);

        mCardLinearLayout.setVisibility(View.VISIBLE);
        // finish() only schedules closing, so the declined event below is still logged after it.
        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VOPPaymentActivity.this.finish();

                HashMap<String, String> transactionFailureEvent = new HashMap<>();
                transactionFailureEvent.put("Transaction_was_Declined_" + VOPPayScreenActivity.itemCategory, "Try_Again");

                analyticsTracker.a("MRA_MyRewards_Transaction_was_Declined", transactionFailureEvent);
            }
        });


        // Posted so it runs after layout, when getHeight returns the measured size and not 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = rootView.getHeight();
            }
        });
        mCardLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                cardLayoutTop = mCardLinearLayout.getTop();
            }
        });

        Typeface muliBoldTypeface = FontCache.getInstance(getApplicationContext()).muliBold;
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so layout params declared on the XML root are not applied until
        // the view is added to mViewAnimator.
        View v = inflater.inflate(R.layout.vop_card_selection_layout, null);
        TextView cardType = (TextView) v.findViewById(R.id.card_type);
        cardType.setText(AppSession.getInstance().cardDetails.cardName);
        cardType.setTypeface(muliBoldTypeface);

        TextView cardBin = (TextView) v.findViewById(R.id.card_bin);
        cardBin.setText(AppSession.getInstance().cardDetails.bin);
        cardBin.setTypeface(muliBoldTypeface);

        ImageView card = (ImageView) v.findViewById(R.id.card_image);
        Drawable drawable = null;
        // This local TextView shadows the cardImage field for the rest of onCreate. Inside this
        // block cardImage means the star text, not the logo ImageView.
        TextView cardImage = (TextView) v.findViewById(R.id.star_image);
        if (CardBranding.usesDefaultColors()) {
            cardBin.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
            cardType.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));
            cardImage.setTextColor(getResources().getColor(R.color.vop_calendar_selected_day_bg));

            // Chooses the franchise icon by id. Any id other than "1" to "4" gets the default
            // icon. A null franchiseId would throw NullPointerException from the String switch.
            switch (AppSession.getInstance().cardDetails.franchiseId) {
                case "1":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_icon_vtm_default);
                    break;
                case "2":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_master_add_card_default);
                    break;
                case "3":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_amex_add_card_default);
                    break;
                case "4":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_diners_add_card_default);
                    break;
                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_discover_add_card_default);
                    break;
            }
            // If the drawable cannot be loaded, the icon view is hidden rather than left empty.
            if (drawable == null)
                card.setVisibility(View.GONE);
            else
                card.setImageDrawable(drawable);

        } else {
            cardBin.setTextColor(getResources().getColor(R.color.white));
            cardType.setTextColor(getResources().getColor(R.color.white));
            cardImage.setTextColor(getResources().getColor(R.color.white));

            switch (AppSession.getInstance().cardDetails.franchiseId) {
                case "1":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_icon_vtm_custom);
                    break;
                case "2":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_master_add_card_custom);
                    break;
                case "3":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_amex_add_card_custom);
                    break;
                case "4":
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_diners_add_card_custom);
                    break;
                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.vop_discover_add_card_custom);
                    break;
            }
            if (drawable == null)
                card.setVisibility(View.GONE);
            else
                card.setImageDrawable(drawable);
        }
        // The card details object is stored as the view's tag so the animator's child carries the
        // card it shows.
        v.setTag(AppSession.getInstance().cardDetails);
        mViewAnimator.addView(v);


        // Posted so the icon's top and height are measured before the animation uses them. The
        // card is set to -90 degrees first, so the animated rotation to -90 changes nothing and
        // only the vertical move is visible.
        mPaywavePaymentIconImageView.post(new Runnable() {
            @Override
            public void run() {
                paywaveIconTop = mPaywavePaymentIconImageView.getTop();
                paywaveIconHeight = mPaywavePaymentIconImageView.getHeight();
                mCardLinearLayout.setRotation(-90.0f);

                // After a 1000 ms delay, the card moves down by contentHeight minus half the icon
                // height over 1000 ms. For example, contentHeight 1920 and icon height 200 give
                // translationY 1820. If contentHeight were still 0 here, the card would move up by
                // 100 instead.
                mCardLinearLayout.animate().setStartDelay(1000).rotation(-90.0f).translationY(contentHeight - (paywaveIconHeight / 2)).setDuration(1000).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {


                        // A new four-dot bar, 150 px tall and centred, is added to the container
                        // while the request runs.
                        DotProgressBarHolder dotProgressBar = new DotProgressBarHolder(VOPPaymentActivity.this);
                        dotProgressBar.bar.setStartColor(ContextCompat.getColor(VOPPaymentActivity.this, R.color.colorBase));
                        dotProgressBar.bar.setEndColor(ContextCompat.getColor(VOPPaymentActivity.this, R.color.colorCambio));
                        dotProgressBar.bar.setAnimationDirection(1);
                        dotProgressBar.bar.setDotAmount(4);
                        DotProgressBar progressBar = dotProgressBar.bar;
                        progressBar.a();
                        progressBar.requestLayout();
                        progressBar.b();
                        container.addView(dotProgressBar.bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150, Gravity.CENTER));

                        // purchase is the AppSession primaryCard. Its purchaseId becomes the
                        // intention id, and its value and currency drive the totals shown on
                        // success.
                        final Purchase purchase = AppSession.getInstance().primaryCard;

                        final PurchaseData pmtRequest = new PurchaseData();
                        PurchaseResult pmt = new PurchaseResult();
                        ErrorInfo pts = new ErrorInfo();

                        pmtRequest.authToken = AppSession.getInstance().transaction.authToken;
                        pmtRequest.purchaseIntentionId = purchase.purchaseId;

                        // Requires the intent to carry extras. getFloat on a null Bundle here
                        // would throw before any request is sent.
                        paymentExtras = getIntent().getExtras();

                        // The card part is added only for a positive MONEY_CREDITCARD. The token
                        // and card id come from AppSession.cardDetails, and value is the float as
                        // text, so 25.5f gives "25.5".
                        if (paymentExtras.getFloat("MONEY_CREDITCARD", 0) > 0) {
                            ApiResponse apiRes = new ApiResponse();
                            apiRes.code = AppSession.getInstance().cardDetails.token;
                            apiRes.message = AppSession.getInstance().cardDetails.creditCardId;

                            HashMap<String, Object> jsonData = new HashMap<>();
                            jsonData.put("value", String.valueOf(paymentExtras.getFloat("MONEY_CREDITCARD", 0)));
                            jsonData.put("currencyIso", purchase.currencyIso);
                            jsonData.put("quoteNumber", "1");
                            apiRes.data = jsonData;
                            pmt.response = apiRes;
                        }

                        // The points part is added only for a positive MONEY_POINT: first holds
                        // TOTAL_POINT and second holds its money value, both as text. If both
                        // amounts are positive, both parts are sent. If neither is, payments
                        // carries no response and no error.
                        if (paymentExtras.getFloat("MONEY_POINT", 0) > 0) {
                            pts.first = String.valueOf(paymentExtras.getInt("TOTAL_POINT", 0));
                            pts.second = String.valueOf(paymentExtras.getFloat("MONEY_POINT", 0));
                            pmt.error = pts;
                        }

                        pmtRequest.payments = pmt;

                        TransactionRequest transactionRequest = new TransactionRequest(VOPPaymentActivity.this);

                        // The progress container replaces the icon and card while the request is
                        // pending. Each callback below restores them.
                        container.setVisibility(View.VISIBLE);
                        mPaywavePaymentIconImageView.setVisibility(View.INVISIBLE);
                        mCardLinearLayout.setVisibility(View.INVISIBLE);

                        ResponseCallback paymentListener = new ResponseCallback() {
                            @Override
                            public void onSuccess(Object response) {

                                String itemCategoryVal = "Pay_My_" + VOPPayScreenActivity.itemCategory;

                                analyticsTracker.a(VOPPaymentActivity.this.context, itemCategoryVal);

                                float percentageOfPointsUsed;
                                String methodOfPayment = "";

                                float mPointsLoaded = VOPPayScreenActivity.availablePoints;

                                // Sorts the payment by points chosen. Points equal to the max
                                // gives Only_Points, and 500 of 1000 gives Mixed_Payment. Zero
                                // gives Credit_Card, and any value outside 0 to max leaves the
                                // method as an empty string.
                                if (VOPPayScreenActivity.selectedPoints == VOPPayScreenActivity.maxPointsValue) {
                                    methodOfPayment = "Only_Points";
                                } else if (VOPPayScreenActivity.selectedPoints > 0 && VOPPayScreenActivity.selectedPoints < VOPPayScreenActivity.maxPointsValue)
                                    methodOfPayment = "Mixed_Payment";

                                else if (VOPPayScreenActivity.selectedPoints == 0) {
                                    methodOfPayment = "Credit_Card";
                                }

                                // For example, 500 points selected of 2000 loaded gives 25. If
                                // availablePoints is 0, float division gives Infinity or NaN
                                // instead of throwing.
                                percentageOfPointsUsed = (float) (VOPPayScreenActivity.selectedPoints * 100.0) / mPointsLoaded;

                                HashMap<String, String> successPayEvent = new HashMap<>();
                                successPayEvent.put("Method_of_Payment", methodOfPayment);
                                successPayEvent.put("Amount_of_Used_Points", String.valueOf(VOPPayScreenActivity.selectedPoints));
                                // String.format uses the default locale, so a Spanish locale sends
                                // "25,00" rather than "25.00".
                                successPayEvent.put("Percentage_of_Points_Used", String.format("%.2f", percentageOfPointsUsed));
                                successPayEvent.put(itemCategoryVal, itemCategoryVal);

                                analyticsTracker.a("MRA_MyRewards_Confirm_Pay", successPayEvent);

                                // These request-side values feed the ecommerce event below. They
                                // are replaced from the response before anything is displayed.
                                if (pmtRequest.payments.error != null && pmtRequest.payments.error.first != null) {
                                    usedPointsAmount = pmtRequest.payments.error.first;
                                } else {
                                    usedPointsAmount = "0";
                                }

                                if (pmtRequest.payments.error != null && pmtRequest.payments.error.second != null) {
                                    pointsConversion = pmtRequest.payments.error.second;
                                } else {
                                    pointsConversion = "0";
                                }

                                //ECOMMERCE PURCHASE TRACKING
                                HashMap<String, Object> ecommercePurchaseEvent = new HashMap<>();
                                ecommercePurchaseEvent.put("transaction_id", AppSession.getInstance().primaryCard.purchaseId);
                                // Throws NumberFormatException if the purchase value is not
                                // numeric, which stops the rest of the success handling.
                                ecommercePurchaseEvent.put("value", Double.parseDouble(AppSession.getInstance().primaryCard.value));
                                ecommercePurchaseEvent.put("currency", AppSession.getInstance().primaryCard.currencyIso);
                                ecommercePurchaseEvent.put("Amount_of_Used_Points", usedPointsAmount);
                                ecommercePurchaseEvent.put("Points_Conversion", pointsConversion);

                                analyticsTracker.b("ecommerce_purchase", ecommercePurchaseEvent);

                                container.setVisibility(View.INVISIBLE);
                                mPaywavePaymentIconImageView.setVisibility(View.VISIBLE);
                                mCardLinearLayout.setVisibility(View.VISIBLE);

                                // The response must be a PurchaseData whose payments is non-null; payments.error may be null
                                // and then defaults both values to "0".
                                AppSession.getInstance().merchantInfo = (PurchaseData) response;
                                // BigDecimal.valueOf goes through Double.toString, so a value of
                                // "120" becomes 120.0. That scale matters for the string
                                // comparison below.
                                final BigDecimal dollarTotalAmount = BigDecimal.valueOf(Double.parseDouble(purchase.value));

                                final String dollarCurrencyIso = purchase.currencyIso;

                                if (AppSession.getInstance().merchantInfo.payments.error != null && AppSession.getInstance().merchantInfo.payments.error.first != null) {
                                    usedPointsAmount = AppSession.getInstance().merchantInfo.payments.error.first;
                                } else {
                                    usedPointsAmount = "0";
                                }

                                if (AppSession.getInstance().merchantInfo.payments.error != null && AppSession.getInstance().merchantInfo.payments.error.second != null) {
                                    pointsConversion = AppSession.getInstance().merchantInfo.payments.error.second;
                                } else {
                                    pointsConversion = "0";
                                }


                                FontCache fontCache = FontCache.getInstance(VOPPaymentActivity.this.context);
                                mYouPaidTextView.setTypeface(fontCache.muliBold);
                                mYouPaidAmountCard.setTypeface(fontCache.openSansBold);
                                mTextUsTotal.setTypeface(fontCache.openSansBold);
                                mMore.setTypeface(fontCache.openSansBold);
                                mYouPaidAmountPoints.setTypeface(fontCache.openSansBold);
                                mTextPointsTotal.setTypeface(fontCache.openSansBold);
                                mTransactionDetailsButton.setTypeface(fontCache.muliRegular);

                                mTransactionOkayLayout.setVisibility(View.VISIBLE);
                                // When flagFlow is set, this activity finishes right after
                                // launching details, so the request-200 handling in
                                // onActivityResult does not run for it.
                                mTransactionDetailsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        HashMap<String, String> youPayButtonDetailsEvent = new HashMap<>();
                                        youPayButtonDetailsEvent.put("You_Pay", "Transaction_Details");

                                        analyticsTracker.a("MRA_MyRewards_You_Pay", youPayButtonDetailsEvent);

                                        Intent transactionDetailIntent = new Intent(context, VOPTransactionDetailActivity.class);
                                        transactionDetailIntent.putExtra("FLAG_FLOW", flagFlow);
                                        transactionDetailIntent.putExtra("from_purchase", true);
                                        transactionDetailIntent.putExtra("purchaseID", AppSession.getInstance().primaryCard.purchaseId);

                                        Intent killLoadingIntent = new Intent("kill_loading");
                                        sendBroadcast(killLoadingIntent);

                                        startActivityForResult(transactionDetailIntent, 200);

                                        if (flagFlow)
                                            VOPPaymentActivity.this.finish();

                                    }
                                });

                                // Points-only when the returned points value equals the total as
                                // text. With a total of "120", pointsConversion must be exactly
                                // "120.0"; "120" would fall through to the other branches.
                                if (pointsConversion.equals(String.valueOf(dollarTotalAmount))) {

                                    mTotalPoints.setVisibility(View.VISIBLE);
                                    mMore.setVisibility(View.GONE);
                                    mTotalCard.setVisibility(View.GONE);

                                    // Points text only for language codes containing "es" or "en".
                                    // Any other language leaves the points amount unset. parseInt
                                    // throws if usedPointsAmount has a decimal part.
                                    if (Locale.getDefault().getLanguage().contains("es")) {
                                        String usedPointsAmountPlus = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(usedPointsAmount));
                                        // The Spanish branch turns commas into dots and the
                                        // English one the reverse. So if the formatter returns
                                        // "1,500", Spanish shows "1.500 ".
                                        mYouPaidAmountPoints.setText(usedPointsAmountPlus.replace(",", ".") + " ");
                                    } else if (Locale.getDefault().getLanguage().contains("en")) {
                                        String usedPointsAmountPlus = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(usedPointsAmount));
                                        mYouPaidAmountPoints.setText(usedPointsAmountPlus.replace(".", ",") + " ");
                                    }
                                } else if (paymentExtras.getFloat("MONEY_CREDITCARD") == dollarTotalAmount.floatValue()) {

                                    mTotalPoints.setVisibility(View.GONE);
                                    mMore.setVisibility(View.GONE);
                                    mTotalCard.setVisibility(View.VISIBLE);

                                    Spannable dollarString = AmountFormatter.format(dollarTotalAmount, dollarCurrencyIso, true);
                                    // Shrinks to 80% the leading run of characters as long as the
                                    // ISO code, which is three for a code such as USD.
                                    dollarString.setSpan(new RelativeSizeSpan(0.8f), 0, dollarCurrencyIso.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    mYouPaidAmountCard.setText(dollarString);

                                } else if (!usedPointsAmount.equals("0") && paymentExtras.getFloat("MONEY_CREDITCARD") > 0.0) {

                                    mTotalPoints.setVisibility(View.VISIBLE);
                                    mMore.setVisibility(View.VISIBLE);
                                    mTotalCard.setVisibility(View.VISIBLE);

                                    if (Locale.getDefault().getLanguage().contains("es")) {
                                        String usedPointsAmountPlus = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(usedPointsAmount));
                                        mYouPaidAmountPoints.setText(usedPointsAmountPlus.replace(",", ".") + " ");
                                    } else if (Locale.getDefault().getLanguage().contains("en")) {
                                        String usedPointsAmountPlus = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(usedPointsAmount));
                                        mYouPaidAmountPoints.setText(usedPointsAmountPlus.replace(".", ",") + " ");
                                    }

                                    // new BigDecimal(float) keeps the float's exact binary value,
                                    // so 25.1f carries trailing digits. Any rounding for display
                                    // is left to the formatter.
                                    Spannable dollarString1 = AmountFormatter.format(new BigDecimal(paymentExtras.getFloat("MONEY_CREDITCARD")), dollarCurrencyIso, true);
                                    dollarString1.setSpan(new RelativeSizeSpan(0.8f), 0, dollarCurrencyIso.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    mYouPaidAmountCard.setText(dollarString1);
                                }
                            }

                            @Override
                            public void onError(TaskResult error) {

                                container.setVisibility(View.INVISIBLE);
                                mPaywavePaymentIconImageView.setVisibility(View.VISIBLE);
                                mCardLinearLayout.setVisibility(View.VISIBLE);

                                // The status is turned into text and shown as the error code; the
                                // error message goes in the reference id field.
                                final String transactionDeclinedStatus = error.status + "";
                                final String transactionErrorMessage = error.message;

                                FontCache fontCache = FontCache.getInstance(VOPPaymentActivity.this.context);
                                mTransactionDeclinedTextView.setTypeface(fontCache.muliBold);
                                mTransactionDeclinedBodyTextView.setTypeface(fontCache.openSansBold);
                                mErrorCodeTextView.setTypeface(fontCache.openSansBold);
                                mErrorCodeContentTextView.setTypeface(fontCache.openSansBold);
                                mReferenceIdContentTextView.setTypeface(fontCache.openSansBold);
                                mReferenceIdTextView.setTypeface(fontCache.openSansBold);
                                mTryAgainButton.setTypeface(fontCache.muliRegular);

                                mTransactionDeclinedLayout.setVisibility(View.VISIBLE);
                                mErrorCodeContentTextView.setText(transactionDeclinedStatus);
                                mReferenceIdContentTextView.setText(transactionErrorMessage);
                            }
                        };

                        // Send the payment request
                        transactionRequest.purchaseData = pmtRequest;
                        transactionRequest.callback = paymentListener;
                        // Values written through RequestManager.getInstance() are read back through requestOptions, so
                        // these lines rely on RequestManager.getInstance() returning the same object on each call.
                        RequestManager.getInstance();
                        RequestManager.getInstance().expectedCode = "100";
                        RequestManager.getInstance().directCallback = true;
                        RequestManager requestOptions = RequestManager.getInstance();
                        Context requestContext = transactionRequest.context;
                        HashMap params = transactionRequest.buildParameters();
                        ServiceTask requestTask = new ServiceTask(transactionRequest, params, requestContext, false);
                        // The task copies the options at creation. Resetting directCallback on the
                        // shared manager afterwards keeps it from carrying over to later requests,
                        // while expectedCode stays "100" on it.
                        requestTask.directCallback = requestOptions.directCallback;
                        // successCode is only overridden for a non-empty expected code, so the
                        // task keeps its own default otherwise.
                        if (AppUtils.isNonEmptyString((Object) requestOptions.expectedCode)) {
                            requestTask.successCode = requestOptions.expectedCode;
                        }
                        requestOptions.directCallback = false;
                        requestTask.execute();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Runs 700 ms after the animator reports its start. It logs checkout step
                        // 2 and swaps in the second paywave image while the card is still moving.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                HashMap<String, String> verifyTransactionEvent = new HashMap<>();
                                verifyTransactionEvent.put("checkout_step", "2");
                                verifyTransactionEvent.put("checkout_option", VOPPayScreenActivity.paymentMethod);
                                verifyTransactionEvent.put("item_category", VOPPayScreenActivity.itemCategory);

                                analyticsTracker.a("checkout_progress", verifyTransactionEvent);

                                mPaywavePaymentIconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vop_paywave_02));
                            }
                        }, 700);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from the transaction detail screen (request 200) is passed up with result code
        // 200, and this activity closes.
        if (requestCode == 200) {
            setResult(200, data);
            this.finish();
        }

        // Request code 100 simply closes this activity.
        if (requestCode == 100) {
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the bank logo sized to cardImage's current drawable: intrinsic width, and the height
     * of its bounds. It needs cardImage to already hold a drawable, such as the Picasso
     * placeholder. The loaded bitmap is shown and cached in AppSession, so later openings skip the
     * download.
     */
    private void loadCardLogo(String url) {
        ImageLoaderTask logoLoadingTask = new ImageLoaderTask(cardImage.getDrawable().getIntrinsicWidth(), cardImage.getDrawable().getBounds().height());
        logoLoadingTask.listener = new ImageLoaderTask.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                bankNameImage.setImageBitmap(bitmap);
                AppSession.getInstance().cardImage = bitmap;
            }
        };
        logoLoadingTask.execute(url);
    }
}
