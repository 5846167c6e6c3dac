/*
 * Shows one payment's status, day and time, merchant, user, payment split and amount summary,
 * reading one of two objects held by the AppSession singleton depending on the launching intent.
 * onCreate binds the views through the generated binding and applies typefaces. It then either
 * fills everything inline from the purchase result, using a points pair and a card payment
 * response, or hides the purchase-only controls and calls fillTransactionDetails. setUserInfo runs
 * on both paths. goToSummary branches on the FLAG_FLOW extra that onCreate reads, and it finishes
 * the activity in both branches. The authorization views are hidden at the end of onCreate on
 * every path, so the text written to them is never visible.
 */
package com.nordevo.visaonepocket.transactiondetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nordevo.visaonepocket.VOPTransactionSummaryActivity;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.TransactionStatusStyle;
import com.evdedex.internal.CardBranding;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.Purchase;
import com.evdedex.internal.AnalyticsTracker;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Transaction detail screen with two fill paths chosen by the "from_purchase" extra. One path
 * reads the just-finished purchase from AppSession.getInstance().merchantInfo; the other reads the stored record AppSession.getInstance().secondaryCard.
 * Field names must match the ids bound in VOPTransactionDetailActivity_ViewBinding.
 */
public class VOPTransactionDetailActivity extends StatusBarAwareActivity {
    @BindView(R.id.vop_transaction_detail_progress_bar) RelativeLayout mProgressbar;
    @BindView(R.id.vop_transaction_detail_toolbar_btn_back) FrameLayout mBtnBackToolbar;
    @BindView(R.id.vop_transaction_detail_toolbar_tv_title) TextView mTvTitleToolbar;

    @BindView(R.id.vop_transaction_detail_status_box_iv_status) ImageView mIvStatus;
    @BindView(R.id.vop_transaction_detail_status_box_tv_status) TextView mTvStatus;
    @BindView(R.id.vop_transaction_detail_status_box_tv_transaction_id) TextView mTvStatusTransactionId;
    @BindView(R.id.vop_transaction_detail_status_box_tv_transaction_day) TextView mTvStatusTransactionDay;
    @BindView(R.id.vop_transaction_detail_status_box_tv_transaction_time) TextView mTvStatusTransactionTime;


    @BindView(R.id.vop_transaction_detail_tv_title_redeem) TextView mTvTitleRedeem;
    @BindView(R.id.vop_transaction_detail_btn_redeem) Button mBtnRedeem;

    @BindView(R.id.vop_transaction_detail_tv_title_merchant_info) TextView mTvTitleMerchantInfo;
    @BindView(R.id.vop_transaction_detail_tv_merchant_name) TextView mTvMerchantName;
    @BindView(R.id.vop_transaction_detail_tv_merchant_nit) TextView mTvMerchantNit;

    @BindView(R.id.vop_transaction_detail_tv_title_user_info) TextView mTvTitleUserInfo;
    @BindView(R.id.vop_transaction_detail_tv_user_name) TextView mTvUserName;
    @BindView(R.id.vop_transaction_detail_tv_user_id_abbr) TextView mTvUserIdAbbr;
    @BindView(R.id.vop_transaction_detail_tv_user_id_number) TextView mTvUserIdNumber;

    @BindView(R.id.vop_transaction_detail_tv_title_payment) TextView mTvTitlePayment;
    @BindView(R.id.vop_transaction_detail_tv_credit_card_brand_last_4) TextView mTvCreditCardBrandLast4;
    @BindView(R.id.vop_transaction_detail_tv_credit_card_total) TextView mTvCreditCardTotal;
    @BindView(R.id.vop_transaction_detail_tv_title_transaction_id) TextView mTvTitleTransactionId;
    @BindView(R.id.vop_transaction_detail_tv_transaction_id) TextView mTvTransactionId;
    @BindView(R.id.vop_transaction_detail_tv_title_authorization) TextView mTvTitleAuthorization;
    @BindView(R.id.vop_transaction_detail_tv_authorization) TextView mTvAuthorization;

    @BindView(R.id.vop_transaction_detail_tv_title_purchase_summary) TextView mTvTitlePurchaseSummary;
    @BindView(R.id.vop_transaction_detail_tv_title_subtotal) TextView mTvTitleSubtotal;
    @BindView(R.id.vop_transaction_detail_tv_subtotal) TextView mTvSubtotal;
    @BindView(R.id.vop_transaction_detail_tv_title_fee) TextView mTvTitleFee;
    @BindView(R.id.vop_transaction_detail_tv_fee) TextView mTvFee;
    @BindView(R.id.vop_transaction_detail_tv_title_total) TextView mTvTitleTotal;
    @BindView(R.id.vop_transaction_detail_tv_total) TextView mTvTotal;

    @BindView(R.id.vop_transaction_detail_point) TextView mPoints;
    @BindView(R.id.vop_transaction_detail_tv_point) TextView mTvPoints;

    @BindView(R.id.vop_transaction_detail_btn_summary) Button mBtnSummary;

    /**
     * Dates are parsed here and formatted later. transactionDate serves the stored-record path,
     * and purchaseDate and purchaseTimeDate serve the purchase path. A failed parse leaves the
     * field as it was, which is null on first use. Formatting a null Date then throws into the
     * surrounding catch.
     */
    Date transactionDate;
    Date purchaseDate;
    Date purchaseTimeDate;
    /**
     * These hold the formatted text last written to the status box day and time views.
     */
    public String transactionDay;
    public String transactionTime;
    public String purchaseDay;
    public String purchaseTime;

    private AnalyticsTracker analytics;
    /**
     * Copied from the FLAG_FLOW extra in onCreate. It stays false when the extra is absent, and
     * goToSummary then takes the branch that returns a result.
     */
    private boolean flowFlag = false;

    /**
     * When flowFlag is set, this logs an analytics event, sets result code 100 and starts
     * VOPTransactionSummaryActivity with force_purchases. Otherwise it returns result 200 with an
     * intent carrying force_purchases and sets the static AppSession.initialized flag. Both
     * branches then finish this screen.
     */
    @OnClick(R.id.vop_transaction_detail_btn_summary)
    public void goToSummary(Button button){
        if(flowFlag){
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("Transaction_Details", "Summary");
            analytics.a("MRA_MyRewards_Transaction_Details", eventMap);
            Intent intent = new Intent(this, VOPTransactionSummaryActivity.class);
            intent.putExtra("force_purchases", true);
            // The result is set before finish so the caller receives code 100 when this activity
            // closes, even though the next screen is started here.
            setResult(100);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("force_purchases", true);
            setResult(200, intent);
            AppSession.getInstance();
            // This is a static field written through the class, not through the instance returned
            // on the line above.
            AppSession.initialized = true;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vop_transaction_detail);
        // Binding must follow setContentView. The generated binding looks up every field's id in
        // the inflated layout and throws on any id that is absent or has the wrong view type.
        ButterKnife.bind(this);

        FontCache fontCache = FontCache.getInstance(getApplicationContext());
        mBtnRedeem.setTypeface(fontCache.openSansBold);
        mBtnSummary.setTypeface(fontCache.muliRegular);
        mTvTitleMerchantInfo.setTypeface(fontCache.avantGardeBold);
        mTvTitleUserInfo.setTypeface(fontCache.avantGardeBold);
        mTvTitlePayment.setTypeface(fontCache.avantGardeBold);
        mTvTitlePurchaseSummary.setTypeface(fontCache.avantGardeBold);
        mTvStatusTransactionId.setTypeface(fontCache.openSansBold);
        mTvStatusTransactionDay.setTypeface(fontCache.openSansBold);
        mTvStatusTransactionTime.setTypeface(fontCache.openSansBold);
        mTvTitleToolbar.setTypeface(fontCache.muliRegular);
        mTvMerchantNit.setTypeface(fontCache.muliRegular);
        // This overrides the bold face set on the same view a few lines above, so the transaction
        // id ends up in the regular face.
        mTvStatusTransactionId.setTypeface(fontCache.muliRegular);
        mTvTitleAuthorization.setTypeface(fontCache.muliSemibold);

        mTvTitleRedeem.setTypeface(fontCache.muliSemibold);
        mTvStatus.setTypeface(fontCache.muliSemibold);
        mTvTitleTransactionId.setTypeface(fontCache.muliSemibold);
        mTvTitleAuthorization.setTypeface(fontCache.muliSemibold);
        mTvTitleSubtotal.setTypeface(fontCache.muliSemibold);
        mTvTitleFee.setTypeface(fontCache.muliSemibold);
        mTvTitleTotal.setTypeface(fontCache.muliSemibold);
        mTvCreditCardBrandLast4.setTypeface(fontCache.muliSemibold);
        mTvPoints.setTypeface(fontCache.muliSemibold);
        mTvUserName.setTypeface(fontCache.muliSemibold);
        mTvMerchantName.setTypeface(fontCache.muliSemibold);
        mTvUserIdAbbr.setTypeface(fontCache.muliSemibold);
        mTvUserIdNumber.setTypeface(fontCache.muliSemibold);
        mTvCreditCardTotal.setTypeface(fontCache.muliSemibold);
        mPoints.setTypeface(fontCache.muliSemibold);
        mTvTransactionId.setTypeface(fontCache.muliSemibold);
        mTvAuthorization.setTypeface(fontCache.muliSemibold);
        mTvSubtotal.setTypeface(fontCache.muliSemibold);
        mTvFee.setTypeface(fontCache.muliSemibold);
        mTvTotal.setTypeface(fontCache.muliSemibold);

        // Created before the branch because onResume and goToSummary use it, as well as the
        // purchase path below.
        analytics = new AnalyticsTracker(this);

        flowFlag = getIntent().getBooleanExtra("FLAG_FLOW", false);



        // On the purchase path the status is fixed rather than read from data, and the amounts are
        // computed in float from the points pair and the card response.
        if (getIntent().getBooleanExtra("from_purchase", false)){
            setUserInfo();
            analytics.a(this, "Transaction_Detail_Summary");


            // Each part stays 0 when its payment part is absent, so the total is the sum of the
            // parts present. For example, points amount "10.5" and card value "20.25" give total
            // "30.75".
            float pointsTotal = 0;
            float creditCardTotal = 0;

            //Set points
            if (AppSession.getInstance().merchantInfo.payments.error != null) {
                pointsTotal = Float.parseFloat(AppSession.getInstance().merchantInfo.payments.error.second);

                mPoints.setText(AmountFormatter.format(Locale.getDefault(), Integer.parseInt(AppSession.getInstance().merchantInfo.payments.error.first)));
                // Spanish shows '.' as the grouping separator, English shows ','
                if (Locale.getDefault().getLanguage().contains("es")) {
                    // The text set above is replaced by this branch. For example, formatter text
                    // 1,500 becomes 1.500 here, while the English branch turns 1.500 into 1,500.
                    String s = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(AppSession.getInstance().merchantInfo.payments.error.first));
                    String s1 = s.replace(",", ".");
                    mPoints.setText(s1);
                }else if (Locale.getDefault().getLanguage().contains("en")) {
                    String s = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(AppSession.getInstance().merchantInfo.payments.error.first));
                    String s1 = s.replace(".", ",");
                    mPoints.setText(s1);
                } else {
                    mPoints.setText(AmountFormatter.format(Locale.getDefault(), Integer.parseInt(AppSession.getInstance().merchantInfo.payments.error.first)));
                }
            } else {
                mPoints.setVisibility(View.GONE);
                mTvPoints.setVisibility(View.GONE);
            }

            // The "value" entry of response.data is cast to String and parsed twice: once into
            // creditCardTotal for the sum, and once for the displayed card amount. The card label
            // joins the brand name for cardDetails.cardType with the bin inserted into
            // vop_card_number_format.
            if (AppSession.getInstance().merchantInfo.payments.response != null){
                creditCardTotal = Float.parseFloat((String) AppSession.getInstance().merchantInfo.payments.response.data.get("value"));
                mTvCreditCardBrandLast4.setText(CardBranding.brandOf(AppSession.getInstance().cardDetails.cardType).name +
                        String.format(this.getString(R.string.vop_card_number_format), AppSession.getInstance().cardDetails.bin));

                mTvCreditCardTotal.setText(AmountFormatter.format(new BigDecimal(Float.parseFloat((String) AppSession.getInstance().merchantInfo.payments.response.data.get("value"))), "USD", true));
            } else {
                mTvCreditCardBrandLast4.setVisibility(View.GONE);
                mTvCreditCardTotal.setVisibility(View.GONE);
            }

            // total and subtotal pass from float to text to BigDecimal, so they carry float
            // rounding. Because fee is fixed at "0", subtotal equals total: total "30.75" gives
            // subtotal "30.75".
            String total = String.valueOf(pointsTotal + creditCardTotal);
            String fee = "0";
            String subtotal = String.valueOf(Float.parseFloat(total) - Float.parseFloat(fee));

            // Status icon and text are fixed at code 2, which fillTransactionDetails colours as
            // approved. The text colour here stays as the layout sets it.
            mIvStatus.setImageDrawable(TransactionStatusStyle.getIcon(this, 2));
            mTvStatus.setText(TransactionStatusStyle.getText(getResources(), 2));
            mTvStatusTransactionId.setText(AppSession.getInstance().merchantInfo.purchaseIntentionId);

            // Day and time come from two transaction strings parsed with separate patterns. The
            // outer catch takes any exception, so a bad value leaves the day or time view
            // unchanged while the rest of onCreate still runs.
            try {
                String purchaseDate = AppSession.getInstance().merchantInfo.transaction.transactionState;
                String purchaseTime = AppSession.getInstance().merchantInfo.transaction.transactionDate;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

                try {
                    this.purchaseDate = dateFormat.parse(purchaseDate);
                    this.purchaseTimeDate = timeFormat.parse(purchaseTime);
                } catch (ParseException e) {}

                // Spanish-language devices get day / month / year with fixed short month names
                // over the es-CO symbols. Every other language gets month / day / year with US
                // month names.
                if(Locale.getDefault().getLanguage().contains(new Locale("es").getLanguage())){
                    Locale esLocale = new Locale("es", "co");
                    DateFormatSymbols symbols = DateFormatSymbols.getInstance(esLocale);
                    symbols.setShortMonths(new String[]{"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"});
                    SimpleDateFormat transactionDayFormat = new SimpleDateFormat("dd / MMM / yyyy", symbols);
                    this.purchaseDay = transactionDayFormat.format(this.purchaseDate);
                } else {
                    SimpleDateFormat transactionDayFormat = new SimpleDateFormat("MMM / dd / yyyy", Locale.US);
                    this.purchaseDay = transactionDayFormat.format(this.purchaseDate);
                }
                mTvStatusTransactionDay.setText(this.purchaseDay);

                // This is a twelve-hour clock using the default locale's AM/PM marker. A parsed
                // 14:05:09 prints as 02 : 05 : 09 followed by PM in an English locale.
                SimpleDateFormat transactionTimeFormat = new SimpleDateFormat("hh : mm : ss a");
                this.purchaseTime = transactionTimeFormat.format(this.purchaseTimeDate);
                mTvStatusTransactionTime.setText(this.purchaseTime);
            } catch(Exception e){}

            mTvMerchantName.setText(AppSession.getInstance().merchantInfo.merchant.label);
            mTvMerchantNit.setText(AppSession.getInstance().merchantInfo.merchant.id);

            // Written here but hidden by the visibility calls at the end of onCreate.
            mTvAuthorization.setText(String.valueOf(AppSession.getInstance().merchantInfo.transaction.authorizationCode));
            mTvTransactionId.setText(AppSession.getInstance().merchantInfo.purchaseIntentionId);

            // All three amounts on this path are formatted as USD, whatever the card used.
            mTvSubtotal.setText(AmountFormatter.format(new BigDecimal(subtotal), "USD"));
            mTvFee.setText(AmountFormatter.format(new BigDecimal(fee), "USD"));
            mTvTotal.setText(AmountFormatter.format(new BigDecimal(total), "USD"));


        } else {
            // On the stored-record path, the back button is shown and wired to onBackPressed and
            // the summary button is hidden. The payment lines stay hidden until
            // fillTransactionDetails finds a matching payment type and shows them again.
            mBtnBackToolbar.setVisibility(View.VISIBLE);
            mBtnBackToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mBtnSummary.setVisibility(View.GONE);
            mPoints.setVisibility(View.GONE);
            mTvPoints.setVisibility(View.GONE);
            mTvCreditCardBrandLast4.setVisibility(View.GONE);
            mTvCreditCardTotal.setVisibility(View.GONE);

            setUserInfo();

            fillTransactionDetails();
        }


        // Runs after either path, so the authorization title and value are never visible, whatever
        // was written to them.
        mTvTitleAuthorization.setVisibility(View.GONE);
        mTvAuthorization.setVisibility(View.GONE);
    }

    /**
     * On the purchase path this logs the same screen event that onCreate logged, so first display
     * records it twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics.a(this, "Transaction_Detail_Summary");
    }


    /**
     * Shows the session transaction's first and last names joined by a space, and its
     * identification number. A null name part shows as the text null, and mTvUserIdAbbr is not set
     * here.
     */
    private void setUserInfo(){
        mTvUserName.setText(AppSession.getInstance().transaction.firstName + " " + AppSession.getInstance().transaction.lastName);
        if(AppSession.getInstance().transaction.identificationType != null){
            AppSession.getInstance();
        }
        mTvUserIdNumber.setText(AppSession.getInstance().transaction.identificationNumber);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the views from AppSession.getInstance().secondaryCard. The whole body sits in one try, so the first exception stops
     * the fill. A null record, an unparsable amount or a non-numeric status all do this, leaving
     * later views, including the total set last, with their layout text.
     */
    private void fillTransactionDetails(){
        Purchase creditCard = AppSession.getInstance().secondaryCard;
        try {
            final Purchase creditCard2 = creditCard;

            final String total = creditCard.value;
            final String fee = creditCard.tax;
            // subTotal is value minus tax in float. For example, value "120" and tax "20" give
            // "100.0".
            final String subTotal = String.valueOf(Float.parseFloat(total) - Float.parseFloat(fee));

            final String currencyIsoTXT = creditCard2.currencyIso;


            // state is a numeric string parsed separately for the icon, the text and the colour.
            // Code 2 gets the approved colour, codes 3 and 4 the declined colour, and any other
            // code keeps the layout colour.
            mIvStatus.setImageDrawable(TransactionStatusStyle.getIcon(this, Integer.valueOf(creditCard2.state)));
            mTvStatus.setText(TransactionStatusStyle.getText(getResources(), Integer.valueOf(creditCard2.state)));

            switch (Integer.valueOf(creditCard2.state)) {
                case 2:
                    mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.vop_approved_color));
                    break;
                case 3:
                    mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.vop_declined_color));
                    break;
                case 4:
                    mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.vop_declined_color));
                    break;
            }

            mTvStatusTransactionId.setText(creditCard2.purchaseId);

            // creationDate must include three-digit milliseconds after a dot to match the pattern.
            // Without them the parse fails, and the date stays null or keeps its earlier value.
            // Formatting null throws here, so the day and time views keep their layout text while
            // the fill continues.
            try {
                String purchaseDate = creditCard.creationDate;

                SimpleDateFormat dateFormat;
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                try {
                    this.transactionDate = dateFormat.parse(purchaseDate);
                } catch (ParseException e) {}

                if(Locale.getDefault().getLanguage().contains(new Locale("es").getLanguage())){
                    Locale esLocale = new Locale("es", "co");
                    DateFormatSymbols symbols = DateFormatSymbols.getInstance(esLocale);
                    symbols.setShortMonths(new String[]{"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"});
                    symbols.setWeekdays(new String[]{"S\u00e1bado", "Domingo", "Lunes", "Martes", "Mi\u00e9rcoles", "Jueves", "Viernes", "S\u00e1bado"});
                    SimpleDateFormat transactionDayFormat = new SimpleDateFormat("dd / MMM / yyyy", symbols);
                    this.transactionDay = transactionDayFormat.format(this.transactionDate);
                } else {
                    SimpleDateFormat transactionDayFormat = new SimpleDateFormat("MMM / dd / yyyy", Locale.US);
                    this.transactionDay = transactionDayFormat.format(this.transactionDate);
                }

                mTvStatusTransactionDay.setText(this.transactionDay);

                SimpleDateFormat transactionTimeFormat = new SimpleDateFormat("hh : mm : ss a");
                this.transactionTime = transactionTimeFormat.format(this.transactionDate);
                mTvStatusTransactionTime.setText(this.transactionTime);
            } catch(Exception e){}



            // These run whether or not the date block above succeeded, because its catch ends
            // inside the outer try.
            mTvMerchantName.setText(creditCard2.merchant.name);
            mTvMerchantNit.setText(creditCard2.merchant.merchantId);


            mTvAuthorization.setText(String.valueOf(creditCard2.transaction.authorizationCode));
            mTvTransactionId.setText(creditCard2.purchaseId);

            mTvSubtotal.setText(AmountFormatter.format(new BigDecimal(subTotal), currencyIsoTXT));
            mTvFee.setText(AmountFormatter.format(new BigDecimal(fee), currencyIsoTXT));

            // Each payment-type map is matched on its "paymentCategory" string. "1" fills and
            // reveals the card lines from value, franchise and productCard. "2" reveals the points
            // lines and shows the integer "points" entry with the same separator swap as the
            // purchase path. Other categories are skipped. When two maps share a category, the
            // later one's text replaces the earlier, and a map without paymentCategory throws
            // before the total is set.
            for (HashMap paymentTypes : creditCard2.paymentTypes){

                if(((String) paymentTypes.get("paymentCategory")).equals("1")){
                    // The card amount is parsed as a double and passed with the same true flag
                    // used for the card amount on the purchase path.
                    mTvCreditCardTotal.setText(AmountFormatter.format(new BigDecimal(Double.valueOf((String) paymentTypes.get("value"))), currencyIsoTXT, true));
                    mTvCreditCardBrandLast4.setText((String) paymentTypes.get("franchise") +
                            String.format(this.getString(R.string.vop_card_number_format), paymentTypes.get("productCard")));
                    mTvCreditCardBrandLast4.setVisibility(View.VISIBLE);
                    mTvCreditCardTotal.setVisibility(View.VISIBLE);
                }
                if(((String) paymentTypes.get("paymentCategory")).equals("2")){
                    mPoints.setVisibility(View.VISIBLE);
                    mTvPoints.setVisibility(View.VISIBLE);
                    mPoints.setText(AmountFormatter.format(Locale.getDefault(), Integer.parseInt((String) paymentTypes.get("points"))));
                    if (Locale.getDefault().getLanguage().contains("es")) {
                        String s = AmountFormatter.format(Locale.getDefault(), Integer.parseInt((String) paymentTypes.get("points")));
                        String s1 = s.replace(",", ".");
                        mPoints.setText(s1);
                    }else if (Locale.getDefault().getLanguage().contains("en")) {
                        String s = AmountFormatter.format(Locale.getDefault(), Integer.parseInt((String) paymentTypes.get("points")));
                        String s1 = s.replace(".", ",");
                        mPoints.setText(s1);
                    } else {
                        mPoints.setText(AmountFormatter.format(Locale.getDefault(), Integer.parseInt((String) paymentTypes.get("points"))));
                    }
                }
            }

            // Formatted directly from the record's value string rather than from float arithmetic,
            // so "120.50" keeps its own digits.
            mTvTotal.setText(AmountFormatter.format(new BigDecimal(total), currencyIsoTXT));
        } catch (Exception e) {}
    }
}
