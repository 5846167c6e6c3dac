/*
 * Builds a language-country tag, e.g. en-US, from the app's resource configuration, taking the
 * language from the preferred locale on API 24 and later and rewriting legacy ISO codes.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {
	public static final String TAG = "cxn";

	public static String getLocaleTag(String acctId, String siteId) {
		String returnedLang;
		Context context = SdkCore.instance.appContext;
		Resources resources = context.getResources();
		Locale currentLocale = context.getResources().getConfiguration().locale;
		String country = null;
		String language = null;

		// COUNTRY:
		if (TextUtils.isEmpty(country)) {
			// The country comes from the single legacy locale field even on newer releases and may
			// be empty, which gives a tag like fr-.
			country = context.getResources().getConfiguration().locale.getCountry();
		}

		// LANGUAGE:
		if (TextUtils.isEmpty(language)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = resources.getConfiguration().getLocales();
				Locale primaryLocale = localeList.get(0);
				language = primaryLocale.getLanguage();
			} else {
				language = resources.getConfiguration().locale.getLanguage();
			}

			// map legacy language codes to their current ones
			if (language.equalsIgnoreCase("iw")) {
				language = "he";
			} else if (language.equalsIgnoreCase("in")) {
				language = "id";
			} else if (language.equalsIgnoreCase("ji")) {
				language = "yi";
			}
		}

		returnedLang = language + "-" + country;

		new StringBuilder("the language is: ").append(language).append(" country: ").append(country)
				.append(" \ncurrent: [ country= ").append(currentLocale.getCountry()).append(" Language=")
				.append(currentLocale.getDisplayCountry()).append(" ] ");
		Logger.debug(TAG);

		return returnedLang;
	}
}
