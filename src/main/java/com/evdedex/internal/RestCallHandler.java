/*
 * Sends one HTTP call through Volley and reports the outcome to a RequestTemplate as a string map
 * with "status", "response" and "message" keys. Each constructor stores its arguments and calls
 * initRequest, which either builds the StringRequest, with the body taken from
 * callback.buildParameters() as JSON or as form fields, or reports failure at once when offline
 * and leaves no request. execute() then opens the optional progress dialog that the listeners
 * hide, runs a certificate host-name check for the current environment, and adds the request to
 * one process-wide queue. The static methods turn JSON text into maps.
 */
package com.evdedex.internal;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestCallHandler
{
    private Context context;
    /**
     * Replaced by the constructor's map, not copied, and both getHeaders overrides return this
     * field, so later changes the caller makes to that map are sent.
     */
    HashMap<String, String> headers = new HashMap<>();
    RequestTemplate callback;
    /**
     * When true, execute creates progressDialog and every listener hides it; when false,
     * progressDialog stays null and is never touched.
     */
    boolean showProgress;
    ProgressDialog progressDialog;
    private String url;
    private int method = 0;
    /**
     * True only through the seven-argument constructor, and initRequest reads it to choose whether
     * parameters go out as a JSON body or as form fields.
     */
    private boolean jsonBody;
    private RequestQueue requestQueue;
    /**
     * Stays null when the device was offline at construction, which makes execute queue nothing.
     */
    private StringRequest request;
    /**
     * Holds the client from the latest host-name check in execute, and only that check uses it.
     */
    private WebSocketClient socket = null;
    /**
     * Built once per process from the application context, so the queue does not keep the caller's
     * Context alive.
     */
    private static RequestQueue sharedRequestQueue;
    
    /**
     * Synchronized so two threads racing on the first call cannot each build a queue.
     */
    private static synchronized RequestQueue getSharedRequestQueue(final Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }
    
    /**
     * Same as the six-argument constructor except that it sets jsonBody; the byte argument only
     * picks this overload.
     */
    public RestCallHandler(final Context context, final String url, final RequestTemplate callback, final HashMap<String, String> headers, final int method, final boolean showProgress, final byte b) {
        this.url = url;
        this.context = context;
        this.callback = callback;
        this.method = method;
        this.headers = headers;
        this.showProgress = showProgress;
        // Must be set before initRequest, which reads it to choose the request type.
        this.jsonBody = true;
        // Uses the network state at construction time, and when offline the callback fires from
        // inside this constructor, before the caller has the object.
        initRequest();
    }
    
    public RestCallHandler(final Context context, final String url, final RequestTemplate callback, final HashMap<String, String> headers, final int method, final boolean showProgress) {
        this.url = url;
        this.context = context;
        this.callback = callback;
        this.method = method;
        this.headers = headers;
        this.showProgress = showProgress;
        initRequest();
    }
    
    /**
     * Both online branches build the same listeners and headers and differ only in how
     * callback.buildParameters() is sent.
     */
    private void initRequest() {
        // Created once here and captured by both listeners and by the offline branch, so the
        // callback always receives this same map instance.
        final HashMap<String, String> result = new HashMap<>();
        if (AppUtils.isNetworkAvailable(this.context)) {
            if (this.jsonBody) {
                this.request = new StringRequest(this.method, this.url, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(final String response) {
                        // The dialog exists only if execute ran with showProgress set, so the flag
                        // guards the call.
                        if (showProgress) {
                            progressDialog.hide();
                        }
                        result.put("status", "success");
                        result.put("response", response);
                        callback.onResult(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError error) {
                        if (showProgress) {
                            progressDialog.hide();
                        }
                        // A server reply, such as an HTTP error status, puts its body text,
                        // decoded with the platform charset, under "message"; only the branch with
                        // no reply also writes status "failure".
                        if (error.networkResponse != null) {
                            final String errorMsg = new String(error.networkResponse.data);
                            result.put("message", errorMsg);
                        }
                        else {
                            result.put("status", "failure");
                            result.put("message", "");
                        }
                        callback.onResult(result);
                    }
                }) {
                    @Override
                    public final byte[] getBody() {
                        // Volley calls this when sending, so parameters are read then rather than
                        // at construction; a map {"id": 7} goes out as the UTF-8 bytes of
                        // {"id":7}.
                        final HashMap<String, Object> buildParameters = RestCallHandler.this.callback.buildParameters();
                        final JSONObject jsonObject = new JSONObject(buildParameters);
                        try {
                            return jsonObject.toString().getBytes("utf-8");
                        }
                        catch (UnsupportedEncodingException ex) {
                            return null;
                        }
                    }
                    
                    @Override
                    public final Map<String, String> getHeaders() throws AuthFailureError {
                        // Returns the outer headers field itself, whatever map it holds when
                        // Volley asks.
                        return headers;
                    }
                };
            }
            else {
                this.request = new StringRequest(this.method, this.url, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(final String response) {
                        if (showProgress) {
                            progressDialog.hide();
                        }
                        result.put("status", "success");
                        result.put("response", response);
                        callback.onResult(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final VolleyError error) {
                        if (showProgress) {
                            progressDialog.hide();
                        }
                        if (error.networkResponse != null) {
                            final String errorMsg = new String(error.networkResponse.data);
                            result.put("message", errorMsg);
                        }
                        else {
                            result.put("status", "failure");
                            result.put("message", "");
                        }
                        callback.onResult(result);
                    }
                }) {
                    @Override
                    public final Map<String, String> getParams() {
                        final Map<String, String> result = new HashMap<>();
                        final HashMap parameters = callback.buildParameters();
                        for (final String s : (Set<String>) parameters.keySet()) {
                            result.put(s, (String) parameters.get(s));
                        }
                        return result;
                    }
                    
                    @Override
                    public final Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };
            }
        }
        else {
            // progressDialog is normally still null here because only execute creates it, hence
            // the null check.
            if (this.progressDialog != null && this.showProgress) {
                this.progressDialog.hide();
            }
            result.put("status", "failure");
            // The offline message is text_alert_connection_1 looked up for the default locale's
            // language alone, without its country part.
            result.put("message", AppUtils.getTextInLocale(new Locale(Locale.getDefault().getLanguage()), ResourceIds3.StringIds.text_alert_connection_1, context));
            this.callback.onResult(result);
        }
    }
    
    /**
     * Checks connectivity again, and when offline at this point it returns without calling the
     * callback or queuing anything.
     */
    public final void execute() {
        if (AppUtils.isNetworkAvailable(this.context)) {
            if (this.showProgress) {
                // Replaces the default dialog content with a spinner tinted #53CBF1 on a
                // transparent window, and setCancelable(false) keeps it showing until a listener
                // hides it.
                this.progressDialog = ProgressDialog.show(this.context, (CharSequence)null, (CharSequence)null);
                final ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"), PorterDuff.Mode.SRC_IN);
                this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                this.progressDialog.setContentView(progressBar);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
            // Checks that the environment's host presents a certificate matching its name; the request is queued in every case
            noPinnedHost: {
                // The label exits only choose which copy of the queuing code runs: a passed check
                // breaks hostVerified, any other environment breaks noPinnedHost, and an exception
                // falls into the copy just after the catches. All three copies are identical.
                hostVerified: {
                    try {
                        // AppUtils.getEnvironment() is read afresh for each comparison, up to
                        // three times.
                        if (AppUtils.getEnvironment() == EnvironmentConfig.Environment.PRIMARY_SITE) {
                            try {
                                // If the URI fails to parse, socket keeps its earlier value; when
                                // that is null the calls below throw, the generic catch absorbs
                                // it, and the request is still queued.
                                this.socket = new PrimarySiteSocketClient(this, new URI("www.primary-site.example"));
                            }
                            catch (URISyntaxException ignored) {}
                            final SSLContext instance = SSLContext.getInstance("SSL");
                            // Null key and trust managers make SSLContext use the platform
                            // defaults.
                            instance.init(null, null, new SecureRandom());
                            // The client receives an unconnected socket from this context before
                            // connect() is called.
                            this.socket.setSocket(instance.getSocketFactory().createSocket());
                            this.socket.connect();
                            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            final SSLSocket ssl = (SSLSocket)this.socket.socket;
                            // getSession() performs the handshake if it has not happened yet, and
                            // verify then checks the peer certificate's names against the expected
                            // host.
                            final SSLSession session = ssl.getSession();
                            if (!defaultHostnameVerifier.verify("www.primary-site.example", session)) {
                                // A mismatch throws with the peer principal in the message and
                                // lands in the SSLHandshakeException catch below.
                                throw new SSLHandshakeException("found " + session.getPeerPrincipal());
                            }
                            // Only the handshake is needed, so the socket is closed once the name
                            // matches.
                            ssl.close();
                            break hostVerified;
                        }
                        if (AppUtils.getEnvironment() == EnvironmentConfig.Environment.PARTNER_SITE) {
                            try {
                                // Same sequence as the primary-site branch, against the
                                // partner-site host.
                                this.socket = new PartnerSiteSocketClient(this, new URI("www.partner-site.example"));
                            }
                            catch (URISyntaxException ignored) {}
                            final SSLContext instance = SSLContext.getInstance("SSL");
                            instance.init(null, null, new SecureRandom());
                            this.socket.setSocket(instance.getSocketFactory().createSocket());
                            this.socket.connect();
                            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            final SSLSocket ssl = (SSLSocket)this.socket.socket;
                            final SSLSession session = ssl.getSession();
                            if (!defaultHostnameVerifier.verify("www.partner-site.example", session)) {
                                throw new SSLHandshakeException("found " + session.getPeerPrincipal());
                            }
                            ssl.close();
                            break hostVerified;
                        }
                        if (AppUtils.getEnvironment() == EnvironmentConfig.Environment.PARTNER_DOMAIN) {
                            try {
                                // Here the expected host begins with a dot, and verify receives
                                // that same string.
                                this.socket = new PartnerDomainSocketClient(this, new URI(".partner-site.example"));
                            }
                            catch (URISyntaxException ignored) {}
                            final SSLContext instance = SSLContext.getInstance("SSL");
                            instance.init(null, null, new SecureRandom());
                            this.socket.setSocket(instance.getSocketFactory().createSocket());
                            this.socket.connect();
                            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                            final SSLSocket ssl = (SSLSocket)this.socket.socket;
                            final SSLSession session = ssl.getSession();
                            if (!defaultHostnameVerifier.verify(".partner-site.example", session)) {
                                throw new SSLHandshakeException("found " + session.getPeerPrincipal());
                            }
                            ssl.close();
                            break hostVerified;
                        }
                        else {
                            // Any other environment skips the check entirely.
                            break noPinnedHost;
                        }
                    }
                    catch (SSLHandshakeException ex) {
                        // On a name mismatch the client is disconnected, and execution then falls
                        // through to queuing the request.
                        this.socket.disconnect();
                    }
                    catch (Exception ex) {}
                    if (this.request != null) {
                        // Each attempt waits up to 15000 ms, with Volley's default retry count and
                        // backoff multiplier; the tag lets cancelAll("async_rest_call") on the
                        // queue match these requests.
                        this.request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        this.request.setTag("async_rest_call");
                        if (this.requestQueue == null) {
                            // Takes the process-wide queue on first use.
                            this.requestQueue = getSharedRequestQueue(this.context);
                        }
                        this.requestQueue.add(this.request);
                    }
                    return;
                }
                if (this.request != null) {
                    this.request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    this.request.setTag("async_rest_call");
                    if (this.requestQueue == null) {
                        this.requestQueue = getSharedRequestQueue(this.context);
                    }
                    this.requestQueue.add(this.request);
                }
                return;
            }
            if (this.request != null) {
                this.request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                this.request.setTag("async_rest_call");
                if (this.requestQueue == null) {
                    this.requestQueue = getSharedRequestQueue(this.context);
                }
                this.requestQueue.add(this.request);
            }
        }
    }
    
    /**
     * Copies top-level keys only: for {"a":1,"b":[2]} the map holds a→1 and b→a JSONArray, nested
     * objects stay JSONObject, and JSON null stays JSONObject.NULL; text that is not a JSON object
     * yields an empty map.
     */
    public static HashMap<String, Object> parseJsonToMap(final String s) {
        final HashMap<String, Object> result = new HashMap<>();
        try {
            final JSONObject jsonObject = new JSONObject(s);
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                result.put(key, jsonObject.get(key));
            }
        }
        catch (JSONException ex) {}
        return result;
    }
    
    /**
     * Reads the array under "queryFilterResponse" and copies each element's top-level keys into
     * its own map, keeping array order; bad JSON or a missing key gives an empty list, while an
     * element that is not an object throws ClassCastException.
     */
    public static List<HashMap<String, Object>> parseQueryFilterList(final String s) {
        final List<HashMap<String, Object>> list = new ArrayList<>();
        try {
            final JSONArray jsonArray = new JSONObject(s).getJSONArray("queryFilterResponse");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final HashMap<String, Object> result = new HashMap<>();
                final JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    result.put(key, jsonObject.get(key));
                }
                list.add(result);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    
    /**
     * Same as parseQueryFilterList but for the "nationsDto" array, so
     * {"nationsDto":[{"code":"X"}]} gives one map with code→"X".
     */
    public static List<HashMap<String, Object>> parseNationsList(final String s) {
        final List<HashMap<String, Object>> list = new ArrayList<>();
        try {
            final JSONArray jsonArray = new JSONObject(s).getJSONArray("nationsDto");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final HashMap<String, Object> result = new HashMap<>();
                final JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    result.put(key, jsonObject.get(key));
                }
                list.add(result);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
