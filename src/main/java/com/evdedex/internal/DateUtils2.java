/*
 * Static helpers for the date and travel-search screens. They cover strict dd/MM/yyyy checking and
 * parsing, date-time formatting, cutting a date to its day as epoch millis, and the "es"/"en"
 * language switch. They also build the trip-button background, split an integer evenly and pick a
 * loading drawable per search mode. Each date helper builds a new SimpleDateFormat per call, using
 * the locale from usLocale.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import com.prilevan.visareward.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {

  public static boolean isValidDate(String date) {
    if (date == null) {
      return false;
    }
    if ("".equals(date.trim())) {
      return false;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", usLocale());
    // Non-lenient, so an impossible day such as 31/02/2024 throws ParseException and returns false
    // instead of rolling over into March.
    sdf.setLenient(false);

    Date dt = null;
    try {
      dt = sdf.parse(date);
    } catch (ParseException e) {
      return false;
    }
    return (dt != null);
  }

  public static GradientDrawable createTripButtonBackground(Context context, boolean selected) {
    GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
    drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
    drawable.setColor(context.getResources().getColor(selected ? R.color.blue_title : R.color.transparent));
    drawable.setCornerRadius(KeyboardUtils.dpToPx(context));
    return drawable;
  }

  public static String currentLanguage() {

    String alpha2 = "es";

    Locale locale = Resources.getSystem().getConfiguration().locale;

    // Normalising through Locale keeps the comparison in the form getLanguage returns. A device
    // language of "es" yields "es", and anything else falls back to "en".
    alpha2 = new Locale(alpha2).getLanguage();
    return (locale.getLanguage().equals(alpha2)) ? "es" : "en";
  }

  public static Locale usLocale() {
    return new Locale("es_US");
  }

  public static String formatDateTime(Date date) {

    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", usLocale());
    return sdf.format(date);
  }

  /**
   * Returns the fallback date when s fails to parse. A null fallback therefore gives null. This
   * formatter is lenient, unlike the one in isValidDate.
   */
  public static Date parseDate(Date date, String s) {
    Date result = date;
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", usLocale());
    try {
      result = sdf.parse(s);
    } catch (ParseException e) {
    }
    return result;
  }

  // Drops the time of day, keeping only the date part.
  public static long toMillis(Date date) {
    if(date == null)
      return -1;

    // Example: 10/05/2024 17:45 formats to "10/05/2024 17:45", which the date-only pattern parses
    // back as 10/05/2024 00:00.
    return parseDate(date, formatDateTime(date)).getTime();
  }

  /**
   * Spreads the remainder over the first parts: total 10 with parts 3 gives 3 each with remainder
   * 1, so "4,3,3". parts must be above zero, since zero divides by zero.
   */
  public static String splitEvenly(int total, int parts) {

    int[] output = new int[parts];

    int splitNumber = total / parts;

    int remainder = total % parts;

    for (int i = 0; i < output.length; i++) {
      output[i] = splitNumber + (i < remainder ? 1 : 0);
    }

    StringBuilder str = new StringBuilder();

    for (int i = 0; i < output.length; i++) {
      if (i != 0) {
        str.append(",");
      }
      str.append(output[i]);
    }

    return str.toString();
  }

  /**
   * Unknown modes return 0, which callers must check for before using the result as a drawable id.
   */
  public static int loadingIconFor(int searchMode) {
    switch (searchMode) {
      case 1:
      case 2:
        return R.drawable.flights_loading_native;
      case 3:
        return R.drawable.hotels_loading_native;
      case 4:
        return R.drawable.concierge_loading_native;
      case 5:
      case 6:
        return R.drawable.rentals_loading_icon;
      case 7:
      case 8:
        return R.drawable.transfers_loading_icon;
      default:
        return 0;
    }
  }
}
