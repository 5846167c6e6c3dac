/*
 * Fetches the latest published app version with a JSON content-type header and reports it through
 * a ResponseCallback. send stores the caller's LatestVersion and callback, then starts the request
 * through RequestManager. onResult then fills that same object in place and calls onSuccess, or
 * calls onError with a TaskResult. send must come before onResult, since onResult uses the fields
 * that send sets.
 */
package com.evdedex.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * Asks the backend for the latest app version (config's version URL) and passes the filled LatestVersion to
 * the callback.
 */
public final class LatestVersionRequest extends RequestTemplate {

    private Context context;
    private LatestVersion latestVersion;
    private ResponseCallback callback;

    public LatestVersionRequest(Context context) {
        this.context = context;
    }

    @Override
    public String getUrl() {
        return AppSettings.getInstance().getConfig().getVersionUrl();
    }

    @Override
    public String getServiceName() {
        return getUrl();
    }

    @Override
    public HashMap buildParameters() {
        return new HashMap();
    }

    @Override
    public void send(Object request, ResponseCallback callback) {
        this.latestVersion = (LatestVersion) request;
        this.callback = callback;

        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        RequestManager.startRequestAlt(context, this, getUrl(), headers, 0, false);
    }

    @Override
    public void onResult(HashMap result) {
        // This error is what gets reported unless parsing succeeds: status "400" in every failure,
        // with the message refined below.
        TaskResult error = new TaskResult();
        error.status = "400";
        error.message = "unknown failure";

        if (result != null && result.containsKey("response")) {
            try {
                // The reply body is read as JSON. A missing versionName or bad JSON lands in the
                // catch, and its exception message replaces "unknown failure".
                latestVersion.versionName = new JSONObject(result.get("response").toString()).getString("versionName");
                callback.onSuccess(latestVersion);
                return;
            } catch (JSONException e) {
                error.message = e.getMessage();
            }
        } else if (result != null && AppUtils.isNonEmptyString(result.get("message"))) {
            // When there is no response, a non-empty message in the result is reported instead.
            error.message = result.get("message").toString();
        }
        callback.onError(error);
    }

    @Override
    public void onResults(Vector<XmlNode> response) {
    }

    @Override
    public String getOperationName() {
        return null;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getChannelId() {
        return null;
    }
}
