/*
 * Static helpers shared across the app: an environment setting that picks the service WSDL
 * address, language and locale lookups, a network check, and small string and list helpers. The
 * environment lives in one static field, and each getWsdlUrl call reads whatever value that field
 * holds at that moment.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;
import java.util.Locale;

public final class AppUtils {


    /**
     * Starts at PRODUCTION and is shared by every caller in the process.
     */
    private static int envrionment = ViewType.Environment.PRODUCTION;

    public static int getEnvironment() {
        return envrionment;
    }

    public static void setEnvironment(int envrionment) {
        AppUtils.envrionment = envrionment;
    }

    /**
     * Any environment value outside the four known cases falls back to the DEVELOPMENT address.
     */
    public static  String getWsdlUrl(){
         switch (AppUtils.envrionment){
                 case ViewType.Environment.PRODUCTION:
                      return "https://universalws.loyalty-a.example/WsUniversalPropertie/universalPropertie.wsdl";
                 case ViewType.Environment.DEVELOPMENT:
                     return "https://devuniversalws.loyalty-a.example/WsUniversalPropertie/universalPropertie.wsdl";
                 case ViewType.Environment.PRILEVAN:
                     return "https://universalws.loyalty-b.example/WsUniversalPropertie/universalPropertie.wsdl";
                 case ViewType.Environment.STAGE:
                     return "https://stageuniversalws.loyalty-a.example/WsUniversalPropertie/universalPropertie.wsdl";
                 default:
                     return "https://devuniversalws.loyalty-a.example/WsUniversalPropertie/universalPropertie.wsdl";
         }


    }

    /**
     * Returns "ES" only when the default locale's language is Spanish; every other language yields
     * "EN".
     */
    public static String  getLanguageCode() {
        String code ="EN";

        if (Locale.getDefault().getLanguage().equals("es"))
            code = "ES";
        return code;
    }

    /**
     * Reads a resource string in the given locale without leaving the app's locale changed. From
     * API 17 it uses a separate configuration context; below that it swaps the shared Resources
     * locale, reads the string, then restores the locale, so the two updateConfiguration calls
     * must keep this order.
     */
    public static String getTextInLocale(Locale locale,int resId, Context context) {
        String strID = "";
        if (Build.VERSION.SDK_INT >= 17) {
        Configuration conf = new Configuration(context.getResources()
                .getConfiguration());
            conf.setLocale(locale);
            Context localizedContext = context.createConfigurationContext(conf);
            strID = localizedContext.getText(resId).toString();
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale savedLocale = configuration.locale;
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
            strID = resources.getString(resId);
            configuration.locale = savedLocale;
            resources.updateConfiguration(configuration, null);
        }
        return strID;
    }



	/**
	 * Returns true when the active network is connected or connecting, or when any WIFI or MOBILE
	 * network is fully connected; either check alone is enough.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conn.getAllNetworkInfo();
        boolean connected = false;
        boolean activeConected=false;

        NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
        if (activeNetwork != null) {

            if (activeNetwork.isConnectedOrConnecting())
                activeConected =true;

        }

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    connected = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    connected = true;
        }

        return connected || activeConected;
    }

	/**
	 * A null argument gives false, and a non-String argument throws ClassCastException at the
	 * cast.
	 */
	public static boolean isNonEmptyString(Object s) {
        return s != null && !(((String) s).isEmpty());
	}

	/**
	 * Maps both null and the empty string to "".
	 */
	public static String emptyIfNull(String nullOrValue) {
		return isNonEmptyString(nullOrValue) ? nullOrValue : "";
	}

	/**
	 * Unchecked cast, so a wrong list type only shows up where the result is later used.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends List<?>> T castToList(Object listObject) {
		return (T) listObject;
	}


}
