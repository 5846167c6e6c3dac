/*
 * Sends a GenerateUploadTokenRequest to a URL and reports the outcome through listener. getData
 * serializes a fresh request with the task's requestId. The response handler parses a reply only
 * when its code is "200" and passes the token to onSuccess. A ".ReqBody$StringResp" reply goes to
 * a nested handler that reports codes above 201 through onError, and a lost request also calls
 * onError.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUploadTokenTask extends ApiRequest<GenerateUploadTokenRequest.GenerateUploadTokenResponse, GenerateUploadTokenTask> {
    private static final String TAG = "cox";
    private String dialogId;
    private String invitationId;
    private String formId;
    /**
     * Must be assigned before a reply arrives; the success, error and lost paths call it with no
     * null check.
     */
    public Callback2 listener;

    public GenerateUploadTokenTask(String stringUrl, String dialogId, String formId, String invitationId) {
        super(stringUrl);
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    public final String getData() {
        // A new request object is built on each call from the ids stored by the constructor.
        return (new GenerateUploadTokenRequest(dialogId, formId, invitationId)).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<GenerateUploadTokenRequest.GenerateUploadTokenResponse, GenerateUploadTokenTask> getResponseHandler() {
        return new Response2() {
            @Override
            public final boolean handle(Object o) {
                GenerateUploadTokenRequest.GenerateUploadTokenResponse token = (GenerateUploadTokenRequest.GenerateUploadTokenResponse) o;
                // The message text is built, but only the tag is logged
                new StringBuilder("Got resolve response: ").append(token.token);
                Logger.debug(TAG);
                // Only the token part of the parsed response is handed on, not the wrapper.
                listener.onSuccess(token.token);
                return true;
            }

            @Override
            public final String getMessageType() {
                return GenerateUploadTokenRequest.GenerateUploadTokenResponse.TYPE;
            }

            @Override
            public final Response2 getHandler(String responseType) {
                // Prefers a handler specific to responseType and falls back to this handler when
                // findHandler returns null.
                Response2 res = findHandler(responseType);
                return res != null ? res : this;
            }

            @Override
            public final Response2 findHandler(String responseType) {
                // Only this one type gets a dedicated handler here; any other type goes to the
                // inherited lookup.
                if(TextUtils.equals(responseType, ".ReqBody$StringResp")) {
                    Response2 response = new Response2() {
                        @Override
                        public final String getMessageType() { return ".ReqBody$StringResp"; }

                        @Override
                        public final Object parse(JSONObject response) throws JSONException { return new ReqBodyRequest.ReqBodyResponse(response); }

                        @Override
                        public final boolean handle(Object o) {
                            ReqBodyRequest.ReqBodyResponse response = (ReqBodyRequest.ReqBodyResponse) o;
                            new StringBuilder("Received String response (").append(response.code).append(").");
                            Logger.debug(TAG);
                            // For example, code 200 or 201 returns false and leaves the listener
                            // untouched, while 404 logs an error, calls onError and returns true.
                            if(response.code > 201) {
                                Logger.error(TAG, "Received bad response (" + response.code + ").");
                                listener.onError(new Exception());
                                return true;
                            } else {
                                return false;
                            }
                        }
                    };
                    return response;
                } else {
                    return super.findHandler(responseType);
                }
            }

            @Override
            public final void onRequestLost() {
                // The inherited handling runs before the listener is told of the failure.
                super.onRequestLost();
                Logger.debug(TAG);
                listener.onError(new Exception());
            }

            @Override
            public final Object parse(JSONObject object) throws JSONException {
                new StringBuilder("Got resolve response: ").append(object.optString("code"));
                Logger.debug(TAG);
                // optString gives "" for a missing code and turns a number into text, so a numeric
                // 200 passes and a reply without a code returns null.
                if(object.optString("code").equalsIgnoreCase("200"))
                    return new GenerateUploadTokenRequest.GenerateUploadTokenResponse(object);
                else return null;
            }
        };
    }
}
