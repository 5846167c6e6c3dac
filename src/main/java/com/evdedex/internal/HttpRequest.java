/*
 * Base for the HTTP requests sent by HttpSender. It holds the url, method code, timeout, headers,
 * redirect flag and an optional body, and routes OkHttp results to a single Callback2. HttpSender
 * reads the public fields to build the call, then invokes onResponse or handleFailure from
 * OkHttp's callback thread. Either path reaches onSuccess or onError only when a callback has been
 * set. Subclasses choose the body through getBody and can change how a success is delivered by
 * overriding handleResponse.
 */
package com.evdedex.internal;

import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

abstract public class HttpRequest {
    private static final String TAG = "cuz";

    public String url;

    public int method;

    /**
     * HttpSender uses this only as the connect timeout, in milliseconds.
     */
    public int timeoutMs = 30000;

    /**
     * Kept in insertion order; HttpSender calls addHeader for each pair, so duplicate names are
     * all sent.
     */
    public List<Pair<String, String>> headers;

    public boolean followRedirects = true;

    protected RequestContent body;

    protected Callback2 callback;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
        this.headers = new ArrayList<>();
    }

    /**
     * A 2xx response goes to handleResponse. A null or non-2xx response becomes an error that
     * carries the code and the body text. Reading a body can throw IOException, which is also
     * reported through fail.
     */
    public final void onResponse(Response response) {
        try {
            if (response != null && response.isSuccessful()) {
                Logger.debug(TAG, "onSuccess! " + response.code());
                if (callback != null) {
                    handleResponse(response);
                }
            } else {
                Logger.debug(TAG, "onResponseFailure " + response);
                if (callback != null) {
                    fail("On Response Error : " + (response == null ? "no Response" :
                            " response code: " + response.code() + " body: " + response.body().string()));
                }
            }
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }

    /**
     * e may be null, and the message then carries no error detail.
     */
    public final void handleFailure(Exception e) {
        String errorMsg = e != null ? " Error msg: " + e.getMessage() : "";
        fail(" Error while sending http request :" + errorMsg);
    }

    /**
     * Wraps the text in a new Exception for the callback; nothing happens when no callback is set.
     */
    protected final void fail(final String error) {
        if (callback != null) {
            callback.onError(new Exception(error));
        }
    }

    /**
     * Default delivery reads the whole body as one string. OkHttp's body can be read only once, so
     * an override must not read it again after calling this.
     */
    protected void handleResponse(Response response) throws IOException {
        callback.onSuccess(response == null ? "" : response.body().string());
    }

    public abstract RequestContent getBody();

    public final void addHeader(String name, String value) {
        this.headers.add(Pair.create(name, value));
    }

    public final void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public static final class HttpMethod {
        public static final int GET = 1;

        public static final int HEAD = 2;

        public static final int POST = 3;

        public static final int PUT = 4;

        private static final int[] VALUES = new int[] {GET, HEAD, POST, PUT};

        public static int[] values() {
            // Returns a copy so callers cannot alter the shared array.
            return VALUES.clone();
        }

        protected HttpMethod() {
        }
    }
}
