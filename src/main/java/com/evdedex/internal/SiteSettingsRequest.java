/*
 * execute builds the URL from domain and brandId and sends a GET through HttpSender. The callback
 * is handed to the request, so the result arrives through the callback and not from execute.
 */
package com.evdedex.internal;

/**
 * Reads the brand's site settings (a JSON array of properties) from the account config CDN.
 */
public class SiteSettingsRequest {
    private static final String TAG = "SiteSettingsRequest";
    private final String domain;
    private final String brandId;
    private final Callback2<String, Exception> callback;

    public SiteSettingsRequest(String domain, String brandId, Callback2<String, Exception> callback) {
        this.domain = domain;
        this.brandId = brandId;
        this.callback = callback;
    }

    public final void execute() {
        // domain and brandId are inserted as they are, with no encoding; the v=3.0 query parameter
        // is fixed.
        String url = "https://" + domain + "/api/account/" + brandId + "/configuration/setting/accountproperties?v=3.0";
        Logger.debug(TAG, "site settings url: " + url);
        GetRequest request = new GetRequest(url);
        request.setCallback(callback);
        HttpSender.send(request);
    }
}
