/*
 * Uploads a byte array with an HTTPS PUT as text/plain and passes the response or error straight
 * to the caller's callback. The url is built from the base url as authority, the path, and
 * whatever the TempUrlSignature appends to the builder.
 */
package com.evdedex.internal;

import android.net.Uri;

/**
 * Class for uploading a plain text payload
 */
public class PlainTextPostRequest implements Runnable2 {

    private String path;
    private String baseUrl;
    private TempUrlSignature urlBuilder;
    private Callback2 callback;
    /**
     * The array is held by reference and sent as it is when execute runs, so changes made before
     * then are uploaded.
     */
    private byte[] payload;

    private static final String TAG = "dct";

    public PlainTextPostRequest(String baseUrl, String path, TempUrlSignature urlBuilder, Callback2 callback, byte[] payload) {
        this.path = path;
        this.urlBuilder = urlBuilder;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.payload = payload;
    }

    @Override
    public final void execute() {
        final Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        // The domain is the authority (it may carry a port), not a part of the path.
        uri.encodedAuthority(baseUrl);
        uri.path(path);
        // The signature is appended after the path is set, so it works on the complete builder.
        urlBuilder.appendTo(uri);

        // The upload uses PUT, not POST.
        PutRequest request = new PutRequest(uri.build().toString());
        ByteRequestContent content = new ByteRequestContent() {
            @Override
            public final Object getContent() {
                // getContent and getBytes return the same array, so the body is identical
                // whichever accessor the sender uses.
                return payload;
            }

            @Override
            public final String getContentType() {
                return "text/plain";
            }

            @Override
            public final byte[] getBytes() {
                return payload;
            }
        };

        request.setBody(content);
        request.timeoutMs = 30000;
        Logger.debug(TAG);
        request.setCallback(new Callback2<String, Exception>() {
            @Override
            public void onSuccess(String response) {
                // The response string and any error go to the caller's callback unchanged.
                callback.onSuccess(response);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });

        HttpSender.send(request);
    }
}
