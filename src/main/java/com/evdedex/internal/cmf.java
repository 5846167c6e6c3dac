package com.evdedex.internal;

import android.content.Context;
import android.text.Spannable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Short names of the AmountFormatter methods, as the payment screens call them.
 */
public final class cmf {

    private cmf() {
    }

    public static String a(Locale locale, int number) {
        return AmountFormatter.format(locale, number);
    }

    public static Spannable a(BigDecimal amount, String currencyIso, boolean codeFirst) {
        return AmountFormatter.format(amount, currencyIso, codeFirst);
    }

    public static CharSequence a(BigDecimal amount, String currencyIso) {
        return AmountFormatter.format(amount, currencyIso);
    }

    public static String a(String amount, String currencyIso) {
        return AmountFormatter.format(amount, currencyIso);
    }

    public static CharSequence a(double amount) {
        return AmountFormatter.format(amount);
    }

    public static String b(String number, String currencyIso) {
        return AmountFormatter.formatPoints(number, currencyIso);
    }

    public static String a(int points, String currencyIso, BigDecimal valuePerPoint) {
        return AmountFormatter.formatPointsValue(points, currencyIso, valuePerPoint);
    }

    public static CharSequence a(String text, int bigSp, int smallSp) {
        return AmountFormatter.twoSizes(text, bigSp, smallSp);
    }

    public static int a(BigDecimal amount, BigDecimal valuePerPoint) {
        return AmountFormatter.pointsFor(amount, valuePerPoint);
    }

    public static BigDecimal a(int points, BigDecimal valuePerPoint) {
        return AmountFormatter.pointsValue(points, valuePerPoint);
    }

    public static Locale a(Context context) {
        return AmountFormatter.getLocale(context);
    }
}
