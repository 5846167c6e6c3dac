/*
 * Static helpers that turn amounts and points into display text for the payment screens. Most take
 * the device's default locale, and money always shows exactly two decimals. The points helpers
 * convert in both directions, using a value per point given as a BigDecimal.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Money, points and locale formatting of the payment screens.
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    /** A whole number with the locale's grouping, e.g. 12,500. */
    public static String format(Locale locale, int number) {
        return NumberFormat.getIntegerInstance(locale).format(number);
    }

    /** An amount with two decimals and its currency code: "USD 12.50" (or "12.50 USD"). */
    public static Spannable format(BigDecimal amount, String currencyIso, boolean codeFirst) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // Scaling first makes the rounding HALF_UP: 12.345 becomes 12.35, where NumberFormat's
        // default HALF_EVEN alone would give 12.34. A null currency leaves a lone space, e.g.
        // "12.50 ".
        String number = format.format(amount.setScale(2, RoundingMode.HALF_UP));
        String code = currencyIso == null ? "" : currencyIso;
        return new SpannableString(codeFirst ? code + " " + number : number + " " + code);
    }

    /** An amount with two decimals followed by its currency code. */
    public static CharSequence format(BigDecimal amount, String currencyIso) {
        return format(amount, currencyIso, false);
    }

    /** An amount given as text, with two decimals and no currency code. */
    public static String format(String amount, String currencyIso) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // Blank or all-space text counts as zero and gives "0.00". Text that is not a number makes
        // BigDecimal throw NumberFormatException. Here NumberFormat rounds with its default
        // HALF_EVEN, so "2.345" gives "2.34". The currency code is not added to the text.
        return format.format(new BigDecimal(amount.trim().isEmpty() ? "0" : amount.trim()));
    }

    /** A plain amount with two decimals. */
    public static CharSequence format(double amount) {
        // String.valueOf may produce exponent form such as "1.0E10"; BigDecimal still parses it.
        return format(String.valueOf(amount), null);
    }

    /** A number of points given as text, with the locale's grouping. */
    public static String formatPoints(String number, String currencyIso) {
        // Every non-digit is dropped, so "1,250 pts" becomes 1250 and "-5" becomes 5. Text with no
        // digits gives 0. More digits than an int holds makes parseInt throw
        // NumberFormatException.
        String digits = number.replaceAll("[^0-9]", "");
        return format(Locale.getDefault(), digits.isEmpty() ? 0 : Integer.parseInt(digits));
    }

    /** The money value of a number of points, as text with two decimals. */
    public static String formatPointsValue(int points, String currencyIso, BigDecimal valuePerPoint) {
        return format(pointsValue(points, valuePerPoint).toPlainString(), currencyIso);
    }

    /** The text in two sizes: the part before the last separator big, the rest small (sp). */
    public static CharSequence twoSizes(String text, int bigSp, int smallSp) {
        // The later of '.' or ',' wins: "1,250.75" splits at index 5 into big "1,250" and small
        // ".75". A grouping comma counts too, so "1,250" splits into "1" and ",250".
        int split = Math.max(text.lastIndexOf('.'), text.lastIndexOf(','));
        if (split < 0) {
            // With no separator the whole text is big, and the small span is empty.
            split = text.length();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(smallSp, true), split, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** The points it takes to pay an amount: amount / value per point, rounded up. */
    public static int pointsFor(BigDecimal amount, BigDecimal valuePerPoint) {
        // Example: 10.01 / 0.04 = 250.25, which rounds up to 251 points. A zero value per point
        // throws ArithmeticException, and intValue() keeps only the low 32 bits of a larger
        // result.
        return amount.divide(valuePerPoint, 0, RoundingMode.CEILING).intValue();
    }

    /** The money value of a number of points: points x value per point. */
    public static BigDecimal pointsValue(int points, BigDecimal valuePerPoint) {
        // Example: 250 points at 0.04 give 10.00; the scale follows the factor, here two places.
        return new BigDecimal(points).multiply(valuePerPoint);
    }

    /** The locale the app shows its texts in. */
    public static Locale getLocale(Context context) {
        // API 24 and later replaced the single locale with a LocaleList; the first entry is the
        // user's top choice.
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
