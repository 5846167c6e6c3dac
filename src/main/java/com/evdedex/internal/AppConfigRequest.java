/*
 * Request flow for the web-service configuration. send() keeps the target AppConfig and callback
 * and starts the request. buildParameters() reads the config id, and onResult() parses the answer
 * straight into that same object. On success the filled object becomes both the app and the
 * session configuration before the callback runs; any other outcome reaches onError with a
 * TaskResult.
 */
package com.evdedex.internal;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.prilevan.visareward.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Vector;

/**
 * Fetches the web-service configuration for the config id of the AppConfig passed to send(),
 * fills that object in place and publishes it through AppSettings. The configuration service is
 * the address stored in the default preferences under BACKEND_URL_KEY, else the string resource
 * bank_backend_url.
 */
public final class AppConfigRequest extends RequestTemplate {

    /**
     * Both the preference key and the fallback string resource are called bank_backend_url.
     */
    public static final String BACKEND_URL_KEY = "bank_backend_url";

    private Context context;
    private AppConfig config;
    private ResponseCallback callback;

    public AppConfigRequest(Context context) {
        this.context = context;
    }

    /**
     * A stored preference overrides the built-in address, so the backend can be switched without a
     * new build.
     */
    public static String getBackendUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BACKEND_URL_KEY, context.getString(R.string.bank_backend_url));
    }

    @Override
    public String getUrl() {
        return getBackendUrl(context) + "config";
    }

    @Override
    public String getServiceName() {
        return getUrl();
    }

    @Override
    public HashMap buildParameters() {
        HashMap parameters = new HashMap();
        // config is set only in send(), so calling this before send() throws NullPointerException.
        parameters.put("id", config.id);
        return parameters;
    }

    @Override
    public void send(Object request, ResponseCallback callback) {
        this.config = (AppConfig) request;
        this.callback = callback;

        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        // The 1 and showProgress go to RequestManager unchanged; the JSON content type goes in the
        // headers.
        RequestManager.startRequestAlt(context, this, getUrl(), headers, 1, showProgress);
    }

    @Override
    public void onResult(HashMap result) {
        // Sent when nothing better is known: status "400" with a generic message.
        TaskResult error = new TaskResult();
        error.status = "400";
        error.message = "unknown failure";

        if (result != null && result.containsKey("response")) {
            try {
                final AppConfig target = config;
                // The InstanceCreator hands Gson the caller's object, so fromJson fills it in
                // place, and the new object it returns can be ignored.
                new GsonBuilder().registerTypeAdapter(AppConfig.class, new InstanceCreator<AppConfig>() {
                    @Override
                    public AppConfig createInstance(Type type) {
                        return target;
                    }
                }).create().fromJson(result.get("response").toString(), AppConfig.class);
            } catch (RuntimeException e) {
                // Covers malformed JSON. Fields set before the parse failed keep their new values,
                // yet nothing is published.
                callback.onError(error);
                return;
            }
            // Both references point to the same instance, so later changes to one are visible
            // through the other.
            AppSettings.getInstance().config = config;
            AppSettings.getInstance().sessionConfig = config;
            callback.onSuccess(config);
            return;
        }
        // A non-empty server message replaces the generic text; the status stays "400".
        if (result != null && result.containsKey("message") && AppUtils.isNonEmptyString(result.get("message"))) {
            error.message = result.get("message").toString();
        }
        callback.onError(error);
    }

    @Override
    public void onResults(Vector<XmlNode> response) {
    }

    @Override
    public String getOperationName() {
        // This request is JSON only, so the XML-related hooks are left empty or return null.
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
