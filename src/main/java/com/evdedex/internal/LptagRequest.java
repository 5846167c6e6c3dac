/*
 * Builds the lptag settings URL from the host and brand id, sends a GET through HttpSender and
 * turns the reply into a StateSnapshot. Success and failure both reach the one Callback2 given to
 * the constructor.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the brand's connection settings from the lptag service: how often and how long to
 * retry, and whether auto messages are on. An empty reply gives null.
 */
public class LptagRequest {
    private static final String TAG = "LptagRequest";
    private final String host;
    private final String brandId;
    private final Callback2<StateSnapshot, Exception> callback;

    public LptagRequest(String host, String brandId, Callback2<StateSnapshot, Exception> callback) {
        this.host = host;
        this.brandId = brandId;
        this.callback = callback;
    }

    public final void execute() {
        // The host and brand id go into the URL as given, without encoding.
        String url = "https://" + host + "/api/account/" + brandId + "/configuration/setting/lptag?v=1.0";
        Logger.debug(TAG, "lptag url: " + url);
        GetRequest request = new GetRequest(url);
        request.setCallback(new Callback2<String, Exception>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    callback.onSuccess(null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    StateSnapshot snapshot = new StateSnapshot();
                    // Settings map onto the snapshot as maxRetries to index, retryTimeout to count
                    // and autoMessages to enabled. A missing key gives 0 or false:
                    // {"maxRetries":3} yields index 3, count 0 and enabled false.
                    snapshot.index = json.optInt("maxRetries", 0);
                    snapshot.count = json.optInt("retryTimeout", 0);
                    snapshot.enabled = json.optBoolean("autoMessages", false);
                    callback.onSuccess(snapshot);
                } catch (JSONException e) {
                    // A reply that is not a JSON object reaches onError, as a transport failure
                    // does.
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception reason) {
                callback.onError(reason);
            }
        });
        HttpSender.send(request);
    }
}
