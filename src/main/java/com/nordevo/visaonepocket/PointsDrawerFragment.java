/*
 * Shows a bottom-sheet dialog where the user picks how many points to put toward a purchase, with
 * the money value of those points and the amount left for the card. onCreateDialog builds the
 * dialog and expands the sheet when it appears, onCreateView inflates and binds the views, and
 * onViewCreated reads the arguments, caps the selectable points and wires the controls. A seek bar
 * and a points text field keep each other in step: moving the bar recomputes both money labels and
 * rewrites the field, and typing reformats the field and moves the bar. Confirming parses the
 * field, passes the count to the host activity and dismisses. The three public static fields are
 * shared by every instance and readable from other classes.
 */
package com.nordevo.visaonepocket;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.appcompat.widget.AppCompatSeekBar;
import com.evdedex.internal.GeneralDialog;
import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.MinMaxInputFilter;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.AnalyticsTracker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PointsDrawerFragment extends BottomSheetDialogFragment {

    //variables
    int availablePoints;
    String currencyIso;
    /**
     * Static, so every instance shares it; it is replaced from the "redemption_value_per_point"
     * argument in onViewCreated and read by the seek-bar listener.
     */
    public static BigDecimal redemptionValuePerPoint;
    public static double purchasePrice;
    /**
     * Overwritten with the formatted point count on every seek-bar change.
     */
    public static String selectedPointsText = "";
    AnalyticsTracker redemptionHelper;

    // UI elements
    @BindView(R.id.textView)
    TextView mTextView;
    @BindView(R.id.points_total)
    TextView mPointsTotalTextView;
    @BindView(R.id.updated_on_date)
    TextView mUpdatedOnDateTextView;
    @BindView(R.id.points_to_redeem_big)
    TextView mPointsToRedeemBigTextView;
    @BindView(R.id.set_points_redeem_text_view)
    TextView mSetPointsRedeemTextView;
    @BindView(R.id.enter_points_text)
    TextView mEnterPointsText;
    @BindView(R.id.points_edit_text)
    EditText mPointsEditText;
    @BindView(R.id.money_points_text)
    TextView mMoneyPointsText;
    @BindView(R.id.money_points_amount)
    TextView mMoneyPointsAmountText;
    @BindView(R.id.card_number_text)
    TextView mCardNumberText;
    @BindView(R.id.card_amount)
    TextView mCardAmount;
    @BindView(R.id.total_paid)
    TextView mTotalPaid;
    @BindView(R.id.total_paid_amount)
    TextView mTotalPaidAmount;
    @BindView(R.id.confirm_button)
    TextView mConfirmButton;
    @BindView(R.id.seek_bar)
    AppCompatSeekBar mSeekBar;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Built as a GeneralDialog so that the cast in onShow holds.
        Dialog dialog = new GeneralDialog(getActivity(), R.style.CustomDialog);

        // Requesting window features has to happen before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // transparent background
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Fills the screen in both directions; with the transparent background, only the
            // sheet's own views are visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                GeneralDialog d = (GeneralDialog) dialogInterface;

                // expand the bottom sheet once shown
                FrameLayout sheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vop_points_settings, container, false);
        // Binding has to run before any @BindView field is touched here or in onViewCreated.
        ButterKnife.bind(this, v);

        mSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vop_progress_drawable));

        RelativeLayout container2 = (RelativeLayout) v.findViewById(R.id.semi_circle_layout);

        // Tapping this area closes the dialog without confirming, so onPointsConfirmed is not
        // called.
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // setSplitTrack only exists from API 22; false lets the track run under the thumb with no
        // gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            mSeekBar.setSplitTrack(false);
        }

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontCache cache = FontCache.getInstance(getContext());
        mTextView.setTypeface(cache.muliBold);
        mPointsTotalTextView.setTypeface(cache.muliSemibold);
        mUpdatedOnDateTextView.setTypeface(cache.muliRegular);
        mPointsToRedeemBigTextView.setTypeface(cache.openSansBold);
        mSetPointsRedeemTextView.setTypeface(cache.muliRegular);
        mEnterPointsText.setTypeface(cache.muliRegular);
        mPointsEditText.setTypeface(cache.openSansBold);
        mMoneyPointsText.setTypeface(cache.muliRegular);
        mMoneyPointsAmountText.setTypeface(cache.openSansBold);
        mCardNumberText.setTypeface(cache.muliRegular);
        mCardAmount.setTypeface(cache.muliSemibold);
        mTotalPaid.setTypeface(cache.muliRegular);
        mTotalPaidAmount.setTypeface(cache.muliSemibold);
        mConfirmButton.setTypeface(cache.muliRegular);

        // Stays 0 when no arguments were passed, so no starting progress is applied further down.
        int selectedPoints = 0;

        if(getArguments() != null) {
            Bundle arguments = getArguments();
            // Missing int keys default to 0, and a missing purchase_price to 0.
            availablePoints = arguments.getInt("available_points", 0);
            selectedPoints = arguments.getInt("selected_points", 0);
            purchasePrice = arguments.getDouble("purchase_price", 0);
            currencyIso = arguments.getString("currency_iso");
            // The argument has to be a decimal string, because the BigDecimal string constructor
            // throws on anything else.
            redemptionValuePerPoint = new BigDecimal(arguments.getString("redemption_value_per_point"));
            mPointsTotalTextView.setText(AmountFormatter.formatPoints("" + availablePoints, currencyIso));
            arguments.getString("cardType");
            arguments.getString("cardBin");
            redemptionHelper = new AnalyticsTracker(getContext());
        }

        // The date is the device's current date when the view is created, formatted dd/MM/yyyy
        // with the US locale so the digits are ASCII.
        mUpdatedOnDateTextView.setText(String.format(getString(R.string.vop_updated_on_date), new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime())));

        // Only the exact code "USD" picks the US format string and any other code gets the other
        // one; the same choice is repeated for every amount label below.
        mTotalPaidAmount.setText(AmountFormatter.twoSizes(String.format(getString(currencyIso.equals("USD") ? R.string.vop_us_currency_format : R.string.vop_cop_currency_format), AmountFormatter.format("" + purchasePrice, currencyIso)), 18, 14));

        int maxPointsToBeRedeemed;

        // The price goes through String.valueOf so the BigDecimal holds the short decimal form
        // (e.g. 19.99), not the binary expansion new BigDecimal(double) would give. When all
        // points are worth more than the price, the limit is AmountFormatter.pointsFor's point count for the price;
        // otherwise it is every available point.
        if (AmountFormatter.pointsValue(availablePoints, redemptionValuePerPoint).compareTo(new BigDecimal(String.valueOf(purchasePrice))) > 0) {
            maxPointsToBeRedeemed = AmountFormatter.pointsFor(new BigDecimal(String.valueOf(purchasePrice)), redemptionValuePerPoint);
        } else {
            // Example: 1000 points at 0.05 each are worth 50, which is not more than a price of
            // 100, so the limit is all 1000 points.
            maxPointsToBeRedeemed = availablePoints;
        }

        // The text filter and the seek bar get the same upper bound, so both controls share the
        // range 0..max.
        mPointsEditText.setFilters(new InputFilter[]{new MinMaxInputFilter(getContext(), "0", "" + maxPointsToBeRedeemed)});
        mSeekBar.setMax(maxPointsToBeRedeemed);
        // The text watcher is attached further down, so these initial setText calls do not reach
        // it.
        mPointsEditText.setText("0");
        mPointsToRedeemBigTextView.setText("0");
        mMoneyPointsAmountText.setText(AmountFormatter.twoSizes(String.format(getString(currencyIso.equals("USD") ? R.string.vop_us_currency_format : R.string.vop_cop_currency_format), AmountFormatter.format("0", currencyIso)), 22, 18));

        mCardAmount.setText(AmountFormatter.twoSizes(String.format(getString(currencyIso.equals("USD") ? R.string.vop_us_currency_format : R.string.vop_cop_currency_format), AmountFormatter.format("" + purchasePrice, currencyIso)), 18, 14));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic setProgress calls alike, because
                // fromUser is ignored. The setText on the field below re-enters the text watcher.
                // That round trip ends because the watcher skips text it has already written, and
                // setProgress with the current value does not call back.
                selectedPointsText = AmountFormatter.formatPoints(String.valueOf(progress), currencyIso);
                mPointsToRedeemBigTextView.setText(AmountFormatter.formatPoints(String.valueOf(progress), currencyIso));
                mPointsEditText.setText(AmountFormatter.formatPoints(String.valueOf(progress), currencyIso));
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                mPointsEditText.setSelection(mPointsEditText.length());

                String textToShow = "";

                // When the chosen points are worth more than the price, the label shows the price
                // instead, so the shown redemption never goes above what is being paid.
                if (AmountFormatter.pointsValue(progress, redemptionValuePerPoint).compareTo(new BigDecimal(String.valueOf(purchasePrice))) > 0) {
                    textToShow = AmountFormatter.format(new BigDecimal(purchasePrice), currencyIso).toString();
                } else {
                    textToShow = String.format(getString(currencyIso.equals("USD") ? R.string.vop_us_currency_format:R.string.vop_cop_currency_format), AmountFormatter.formatPointsValue(progress, currencyIso, redemptionValuePerPoint));
                }

                mMoneyPointsAmountText.setText(textToShow);

                // COP amounts are shown entirely at 20sp. Otherwise the text is split at the first
                // '.' or, failing that, the first ',': the part before it is 20sp and the part
                // after it is 14sp, and the separator itself keeps the default size. For example,
                // "$12.50" has the separator at 3, so "$12" is large and "50" is small. With no
                // separator the text keeps no spans.
                if(mMoneyPointsAmountText.getText().toString().contains("COP")) {
                    Spannable spannable = new SpannableString(mMoneyPointsAmountText.getText());
                    spannable.setSpan(new AbsoluteSizeSpan(20, true), 0, mMoneyPointsAmountText.getText().toString().length (), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mMoneyPointsAmountText.setText(spannable);
                } else {
                    Spannable spannable = new SpannableString(mMoneyPointsAmountText.getText());
                    int commaTextPosition;
                    if(mMoneyPointsAmountText.getText().toString().contains(".")) {
                        commaTextPosition = mMoneyPointsAmountText.getText().toString().indexOf(".");
                    } else {
                        commaTextPosition = mMoneyPointsAmountText.getText().toString().indexOf(",");
                    }

                    if(commaTextPosition != -1) {
                        spannable.setSpan(new AbsoluteSizeSpan(20, true), 0, commaTextPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new AbsoluteSizeSpan(14, true), commaTextPosition + 1, mMoneyPointsAmountText.getText().toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        mMoneyPointsAmountText.setText(spannable);
                    }
                }

                // The card pays the price minus the points value, floored at 0. Example at 0.05
                // per point and a price of 19.99: 300 points leave 4.99, while 500 points give
                // -5.01, which is clamped to 0.
                double cardAmount = new BigDecimal(String.valueOf(purchasePrice)).subtract(AmountFormatter.pointsValue(progress, redemptionValuePerPoint)).doubleValue();

                if(cardAmount < 0)
                    cardAmount = 0;

                mCardAmount.setText(AmountFormatter.twoSizes(String.format(getString(currencyIso.equals("USD") ? R.string.vop_us_currency_format:R.string.vop_cop_currency_format), AmountFormatter.format(String.valueOf(cardAmount), currencyIso)), 18, 14));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mPointsEditText.addTextChangedListener(new TextWatcher() {
            // Holds the last formatted text this watcher wrote, so that the setText calls below,
            // which re-enter afterTextChanged, stop after one pass.
            private String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();

                // Clearing the field writes "0", which re-enters this method, gets formatted and
                // sets the progress to 0.
                if(text.equals("")) {
                    lastText = "";
                    mPointsEditText.setText("0");
                    mPointsToRedeemBigTextView.setText("0");
                    mSeekBar.setProgress(0);
                    return;
                }

                String formatted = AmountFormatter.formatPoints(text, currencyIso);

                if(!lastText.equals(formatted)) {
                    lastText = formatted;
                    mPointsEditText.setText(formatted);
                    mPointsToRedeemBigTextView.setText(formatted);
                    // The raw text has every ',' and '.' stripped before parsing, so "1,500" and
                    // "1.500" both give 1500. setProgress clamps anything above the bar's max.
                    mSeekBar.setProgress(Integer.parseInt(text.replace(",", "").replace(".","")));
                }
            }
        });

        // Runs after both listeners are attached, so restoring a previous choice refreshes every
        // label through onProgressChanged.
        if(selectedPoints != 0) {
            mSeekBar.setProgress(selectedPoints);
        }

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever getActivity() returns must implement PointsConfirmListener, or this cast throws
                // ClassCastException.
                int points = Integer.parseInt(mPointsEditText.getText().toString().replace(",","").replace(".",""));
                ((PointsConfirmListener) getActivity())
                        .onPointsConfirmed(points);
                dismiss();
            }
        });
    }

    /**
     * Implemented by the host activity to receive the confirmed point count just before the sheet
     * closes.
     */
    public interface PointsConfirmListener {
        void onPointsConfirmed(int selectedPoints);
    }


}
