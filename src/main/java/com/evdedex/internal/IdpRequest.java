/*
 * Gets a token from an identity service with an HTTPS POST and hands it to the given callback.
 * With contact info, it posts to the version 2.0 authenticate endpoint, sending an id_token body
 * when secondaryValue is set or else a code and redirect_uri body when primaryValue is set, and
 * reads the token field of the reply. Without contact info it posts with no body to the version
 * 1.0 signup endpoint and reads the jwt field. Both branches share one timeout and set of device
 * headers, and wrap parse and transport errors in an Exception whose message includes the request
 * url.
 */
package com.evdedex.internal;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An http request for attaining a JWT token from the IDP provider.
 */

public class IdpRequest implements Runnable2 {

    public static final String TAG = "dcp";

    private String accountId;
    private String host;
    private String sdkVersion;
    Callback2 callback;

    private ContactInfo contactInfo = null;

    /**
     * Delegates to the four-argument constructor and then keeps contactInfo; with the other
     * constructor contactInfo stays null and execute takes the signup branch.
     */
    public IdpRequest(String host, String accountId, ContactInfo contactInfo, String sdkVersion, Callback2 callback) {
        this(host, accountId, sdkVersion, callback);
        this.contactInfo = contactInfo;
    }

    public IdpRequest(String host, String accountId, String sdkVersion, Callback2 callback) {
        this.host = host;
        this.accountId = accountId;
        this.callback = callback;
        this.sdkVersion = sdkVersion;
    }

    @Override
    public final void execute() {

        PostRequest request;
        JSONObject jsonObject = null;
        String url;

        if (contactInfo != null && contactInfo.hasContactInfo()) {

            // The id token takes precedence: when both secondaryValue and primaryValue are set,
            // only id_token is sent.
            if (!TextUtils.isEmpty(contactInfo.secondaryValue)) {
                jsonObject = buildIdTokenBody(jsonObject);
            } else if (!TextUtils.isEmpty(contactInfo.primaryValue)) {
                jsonObject = buildAuthCodeBody(jsonObject);
            }

            new StringBuilder("Idp json body: ").append(jsonObject.toString());
            Logger.debug(TAG);

            url = String.format("https://%s/api/account/%s/app/default/%s?v=2.0", host, accountId, "authenticate");
            request = new PostRequest(url);
            request.setBody(new JsonObjectContent(jsonObject));
            request.setCallback(new Callback2<String, Exception>() {
                @Override
                public void onSuccess(String payload) {
                    "onSuccess ".concat(String.valueOf(payload));
                    Logger.debug(TAG);

                    // A null or empty payload calls neither onSuccess nor onError on the caller's
                    // callback.
                    if (!TextUtils.isEmpty(payload)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(payload);
                            // getString throws JSONException when the token field is missing or
                            // null, and that lands in the catch below as an error.
                            String token = jsonObject.getString("token");
                            callback.onSuccess(token);
                        } catch (JSONException e) {
                            new StringBuilder("JSONException: ").append(e.getMessage());
                            Logger.debug(TAG);
                            // The reported message joins the request url with the parse error
                            // text.
                            String message = "idp url = " + request.url + ". Exception " + e.getMessage();
                            callback.onError(new Exception(message));
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    String message = "idp url = " + request.url + ". Exception " + error.getMessage();
                    Logger.debug(TAG);
                    callback.onError(new Exception(message));
                }
            });
        } else { // no contact info - sign up for a jwt

            // The signup call uses API version 1.0 and sets no body, unlike the authenticate call.
            url = String.format("https://%s/api/account/%s/%s?v=1.0", host, accountId, "signup");
            request = new PostRequest(url);
            request.setCallback(new Callback2<String, Exception>() {
                @Override
                public void onSuccess(String payload) {
                    "onSuccess ".concat(String.valueOf(payload));
                    Logger.debug(TAG);

                    if (!TextUtils.isEmpty(payload)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(payload);
                            // The signup reply carries the token under jwt rather than token.
                            String token = jsonObject.getString("jwt");
                            callback.onSuccess(token);
                        } catch (JSONException e) {
                            new StringBuilder("JSONException: ").append(e.getMessage());
                            Logger.debug(TAG);
                            String message = "idp url = " + request.url + ". Exception " + e.getMessage();
                            callback.onError(new Exception(message));
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    String message = "idp url = " + request.url + ". Exception " + error.getMessage();
                    Logger.debug(TAG);
                    callback.onError(new Exception(message));
                }
            });
        }

        new StringBuilder("IDP request url : ").append(request.url);
        Logger.debug(TAG);

        // These are set after either branch has created the request, so both endpoints get the
        // 30-second timeout and the same headers.
        request.timeoutMs = 30000;
        request.addHeader("sdkVersion", sdkVersion);
        request.addHeader("platform", "Android");
        // SDK_INT is turned into a string, for example 33 becomes "33".
        request.addHeader("platformVer", "" + Build.VERSION.SDK_INT);
        request.addHeader("device", Build.MODEL);
        // The applicationId header carries the account id.
        request.addHeader("applicationId", accountId);

        HttpSender.send(request);
    }

    /**
     * Ignores the value passed in and returns a new object holding code from primaryValue and
     * redirect_uri from tertiaryValue.
     */
    private JSONObject buildAuthCodeBody(JSONObject jsonObject) {

        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", contactInfo.primaryValue);
            // fall back to a default redirect_uri when none was provided
            String redirectUri = contactInfo.tertiaryValue;
            if (TextUtils.isEmpty(redirectUri)) {
                redirectUri = "https://redirect.example";
            }
            jsonObject.put("redirect_uri", redirectUri);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Ignores the value passed in and returns a new object holding only id_token from
     * secondaryValue.
     */
    private JSONObject buildIdTokenBody(JSONObject jsonObject) {

        try {
            jsonObject = new JSONObject();
            jsonObject.put("id_token", contactInfo.secondaryValue);
        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
