/*
 * Runs one GET against the CSDS host for a brand and turns the JSON reply into a map from service
 * name to domain. It answers through the supplied callback, either with the map or with an error.
 * The request's inner callback does the parsing, so nothing reaches the caller until HttpSender
 * delivers a reply or an error.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Asks the CSDS host for the brand's service domains. The reply is a JSON object mapping each
 * service name to its domain, e.g. {"asyncMessagingEnt":"msg.host","idp":"idp.host",...}; the
 * callback gets it as a HashMap.
 */
public class CsdsRequest implements Runnable2 {

    public static final String TAG = "CsdsRequest";

    private final String csdsHost;
    private final String brandId;
    private final Callback2 callback;

    public CsdsRequest(String csdsHost, String brandId, Callback2 callback) {
        this.csdsHost = csdsHost;
        this.brandId = brandId;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        final String url = String.format("https://%s/api/account/%s/service/baseURI?version=1.0", csdsHost, brandId);
        GetRequest request = new GetRequest(url);
        request.setCallback(new Callback2<String, Exception>() {
            @Override
            public void onSuccess(String payload) {
                Logger.debug(TAG, "onSuccess " + payload);
                try {
                    // A null or empty body parses as "{}", so the caller gets an empty map rather
                    // than an error.
                    JSONObject json = new JSONObject(TextUtils.isEmpty(payload) ? "{}" : payload);
                    HashMap<String, String> domains = new HashMap<>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String service = keys.next();
                        domains.put(service, json.getString(service));
                    }
                    callback.onSuccess(domains);
                } catch (JSONException e) {
                    // The error message carries the URL so the failing host and brand can be told
                    // apart.
                    callback.onError(new Exception("csds url = " + url + ". Exception " + e.getMessage()));
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.error(TAG, "csds url = " + url + ". Exception " + e.getMessage());
                // Transport errors reach the caller unchanged, after being logged with the URL.
                callback.onError(e);
            }
        });
        HttpSender.send(request);
    }
}
