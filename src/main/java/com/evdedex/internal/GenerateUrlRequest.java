/*
 * Base for requests that ask the server for an upload or download URL and report the outcome to a
 * UrlCallback. Subclasses supply getData, and this class owns the response handling. A
 * BaseGenerateURL response goes to onResponse when it carries a relative path. A missing path, a
 * ReqBody string reply or a lost socket each produce a message string through onUrl. Every outcome
 * handled here therefore reaches the callback through one of its two methods.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class for generating Urls for uploads and downloads
 */
public abstract class GenerateUrlRequest extends ApiRequest<BaseGenerateUrlRequest.GenerateUrlResponse, GenerateUrlRequest> {
    private static final String TAG = "dcy";
    private UrlCallback callback;

    public GenerateUrlRequest(ConversationController context, String brandId, UrlCallback callback) {
        // The base request gets the brand's socket URL from the brand registry, not the raw brand
        // id.
        super(context.brandRegistry.getSocketUrl(brandId));
        this.callback = callback;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<BaseGenerateUrlRequest.GenerateUrlResponse, GenerateUrlRequest> getResponseHandler() {
        return new Response2<BaseGenerateUrlRequest.GenerateUrlResponse, GenerateUrlRequest>() {
            @Override
            public boolean handle(BaseGenerateUrlRequest.GenerateUrlResponse baseGenerateUrlResponse) {
                // A response with a null relativePath is reported as error text instead of being
                // passed on, so onResponse only receives results that have a path.
                if (baseGenerateUrlResponse.result.relativePath == null) {
                    callback.onUrl("No relative path returned!!");
                } else {
                    callback.onResponse(baseGenerateUrlResponse.result);
                }
                return true;
            }

            @Override
            public Response2 findHandler(String className) {
                // Replies of type ".ReqBody$StringResp" get a dedicated handler that turns the
                // code and body into error text; code 500 with body "x" yields "response code: 500
                // error: x". Every other type falls back to the inherited lookup.
                if (TextUtils.equals(className, ".ReqBody$StringResp")) {
                    return new Response2<ReqBodyRequest.ReqBodyResponse, GenerateUrlRequest>() {
                        @Override
                        public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                            String errorMessage = "error: " + reqBodyResponse.body;
                            Logger.trace(TAG);
                            callback.onUrl("response code: " + reqBodyResponse.code + " " + errorMessage);
                            return true;
                        }

                        @Override
                        public ReqBodyRequest.ReqBodyResponse parse(JSONObject jso) throws JSONException {
                            return new ReqBodyRequest.ReqBodyResponse(jso);
                        }

                        @Override
                        public String getMessageType() {
                            return ".ReqBody$StringResp";
                        }
                    };
                } else {
                    return super.findHandler(className);
                }
            }

            @Override
            public Response2 getHandler(String className) {
                // Uses the specific handler when findHandler returns one; otherwise this handler
                // processes the message itself.
                Response2 response2 = findHandler(className);
                if (response2 != null) {
                    return response2;
                }
                return this;
            }

            @Override
            public BaseGenerateUrlRequest.GenerateUrlResponse parse(JSONObject jb) throws JSONException {
                return new BaseGenerateUrlRequest.GenerateUrlResponse(jb);
            }

            @Override
            public String getMessageType() {
                return ".ams.ms.BaseGenerateURL$Response";
            }

            @Override
            public void onRequestLost() {
                // The inherited lost-request handling runs first, then the callback receives an
                // error text prefixed with the request id.
                super.onRequestLost();

                String errorMsg = requestId + ": Request lost (socket closed) for get url.";
                callback.onUrl(errorMsg);

                Logger.debug(TAG, errorMsg);
            }
        };
    }
}
