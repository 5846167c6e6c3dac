/*
 * Web-service configuration object. The caller sets id; AppConfigRequest has Gson fill the
 * remaining private fields of this same instance from the service's JSON, matched by field name,
 * and then stores it in AppSettings. The many getters only read; several are second names for the
 * same field.
 */
package com.evdedex.internal;

import java.util.List;
import java.util.Map;

/**
 * Web-service configuration of the app. The config id is set before the request; AppConfigRequest fills the
 * other fields in place from the configuration service's answer (JSON keys = field names) and
 * publishes the object through AppSettings.
 */
public class AppConfig {

    /**
     * Build/WS environment ids. ViewType.Environment and AppState.Environment name the same values.
     */
    public static final class Environment {
        /**
         * Compile-time constants are copied into the code that uses them, including
         * AppState.Environment, so changing a value takes effect only after those callers are
         * rebuilt.
         */
        public static final int DEV = 1;
        public static final int QA = 2;
        public static final int STAGE = 3;
        public static final int PRODUCTION = 4;
        public static final int LOCAL = 5;
        public static final int PRILEVAN = 6;
        public static final int DEV_PROD = 7;
    }

    /**
     * Holder of the fetched configuration (AppSettings.getInstance().getConfig()).
     */
    public static AppSettings getInstance() {
        // Returns the settings singleton, not an AppConfig; the fetched object is reached through
        // it.
        return AppSettings.getInstance();
    }

    // config id sent to the configuration service
    public String id;

    /**
     * Gson writes these private fields by reflection, so renaming a field changes the JSON key it
     * reads. Because the instance is reused, a key missing from an answer leaves the field's
     * earlier value in place, null on a new object.
     */
    private String languageCode;
    private String brand;
    // per-language web pages (Spanish / English)
    private String conciergeUrlEs;
    /**
     * Each page exists once per language: the Es fields hold Spanish, the En fields English.
     */
    private String flightsUrlEs;
    private String hotelsUrlEs;
    private String conciergeUrlEn;
    private String flightsUrlEn;
    private String hotelsUrlEn;
    private String termsUrl;
    private String termsUrlEs;
    // promo slides keyed by "ES" / "EN"
    private Map<String, List<PromoSlide>> promoSlides;
    // base URL for logos and card art, ends with "/"
    private String baseUrl;

    /**
     * Filled only from the configuration answer; nothing in this class sets these fields.
     */
    private String token;
    private String applicationId;
    private String channelId;
    private String profileId;
    private String tokenizeUrl;
    private String categoriesUrl;
    private String sectionSearchUrl;
    private String versionUrl;
    private String serviceUrl;
    private String authServiceName;
    private String authToken;
    private String appId;
    private String purchasesUrl;
    private String purchasesUser;
    private String purchasesPassword;
    private String authSoapUrl;
    private String authIdSoapUrl;
    private String authTokenSoapUrl;
    private String creditCardUrl;
    private String creditCardIdUrl;
    private String creditCardTokenUrl;
    private String clientId;
    private String clientSecret;
    private String accountRefreshServiceName;
    private String loginServiceName;
    private String transactionServiceName;
    private String cybersourceMidUrl;
    private String cybersourceMidName;
    // points balance service (JSON POST, same Basic auth as login)
    private String pointsServiceName;
    // travel proxy: search forms and promo links answered with the purchase to open (PromoLoader)
    private String travelProxyUrl;
    // salt of the token (biometric) login's hash, kept as AppPrefs' salt_universal
    private String saltUniversal;

    /**
     * Getters only; no setter exists, so the values change only when a request fills this instance
     * again.
     */
    public String getLanguageCode() { return languageCode; }
    public String getBrand() { return brand; }
    public String getConciergeUrlEs() { return conciergeUrlEs; }
    public String getFlightsUrlEs() { return flightsUrlEs; }
    public String getHotelsUrlEs() { return hotelsUrlEs; }
    public String getConciergeUrlEn() { return conciergeUrlEn; }
    public String getFlightsUrlEn() { return flightsUrlEn; }
    public String getHotelsUrlEn() { return hotelsUrlEn; }
    public String getTermsUrl() { return termsUrl; }
    /**
     * Second name for termsUrl; it returns the same value as getTermsUrl().
     */
    public String getEnglishTermsUrl() { return termsUrl; }
    public String getTermsUrlEs() { return termsUrlEs; }
    /**
     * Second name for termsUrlEs.
     */
    public String getSpanishTermsUrl() { return termsUrlEs; }
    public Map<String, List<PromoSlide>> getPromoSlides() { return promoSlides; }
    public String getBaseUrl() { return baseUrl; }

    public String getToken() { return token; }
    public String getApplicationId() { return applicationId; }
    public String getChannelId() { return channelId; }
    /**
     * Returns channelId, like getChannelId().
     */
    public String getChannelIdValue() { return channelId; }
    public String getProfileId() { return profileId; }
    public String getTokenizeUrl() { return tokenizeUrl; }
    public String getCategoriesUrl() { return categoriesUrl; }
    public String getSectionSearchUrl() { return sectionSearchUrl; }
    public String getVersionUrl() { return versionUrl; }
    public String getServiceUrl() { return serviceUrl; }
    public String getAuthServiceName() { return authServiceName; }
    public String getAuthToken() { return authToken; }
    /**
     * Returns authToken, like getAuthToken().
     */
    public String getAuthTokenValue() { return authToken; }
    public String getAppId() { return appId; }
    /**
     * Returns appId, like getAppId().
     */
    public String getAppIdValue() { return appId; }
    public String getPurchasesUrl() { return purchasesUrl; }
    public String getPurchasesUser() { return purchasesUser; }
    public String getPurchasesPassword() { return purchasesPassword; }
    public String getAuthSoapUrl() { return authSoapUrl; }
    public String getAuthIdSoapUrl() { return authIdSoapUrl; }
    public String getAuthTokenSoapUrl() { return authTokenSoapUrl; }
    public String getCreditCardUrl() { return creditCardUrl; }
    public String getCreditCardIdUrl() { return creditCardIdUrl; }
    public String getCreditCardTokenUrl() { return creditCardTokenUrl; }
    public String getClientId() { return clientId; }
    public String getClientSecret() { return clientSecret; }
    public String getAccountRefreshServiceName() { return accountRefreshServiceName; }
    public String getLoginServiceName() { return loginServiceName; }
    public String getTransactionServiceName() { return transactionServiceName; }
    public String getCybersourceMidUrl() { return cybersourceMidUrl; }
    public String getCybersourceMidName() { return cybersourceMidName; }
    public String getPointsServiceName() { return pointsServiceName; }
    public String getTravelProxyUrl() { return travelProxyUrl; }
    public String getSaltUniversal() { return saltUniversal; }
}
