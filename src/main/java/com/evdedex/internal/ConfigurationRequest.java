/*
 * Builds the fixed HTTPS path of the Android SDK configuration under the given domain and sends
 * one GET through HttpSender. The reply goes to the callback given at construction.
 */
package com.evdedex.internal;

/**
 * Reads the SDK configuration JSON ({"enablePhotoSharing":..,"android_SDK_min_version":..}) from
 * the account's CDN domain (leCdnDomain).
 */
public class ConfigurationRequest {
    private static final String TAG = "ConfigurationRequest";
    private final String domain;
    private final Callback2 callback;

    public ConfigurationRequest(String domain, Callback2 callback) {
        this.domain = domain;
        this.callback = callback;
    }

    public final void execute() {
        String url = "https://" + domain + "/configuration/sdk/android.json";
        Logger.debug(TAG, "configuration url: " + url);
        GetRequest request = new GetRequest(url);
        request.setCallback(callback);
        HttpSender.send(request);
    }
}
