/*
 * Downloads a file over HTTPS GET and hands its full contents to the callback as a byte array. The
 * url is built from the base url as authority, the path, and whatever the TempUrlSignature appends
 * to the builder. The streamed response body is read into memory, and read or transport failures
 * go to the callback's onError.
 */
package com.evdedex.internal;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Class for downloading images from the swift service
 */
public class ImageDownloader implements Runnable2 {

    private String path;
    private String baseUrl;
    private TempUrlSignature urlBuilder;
    private Callback2<byte[], Exception> callback;

    private static final String TAG = "dco";

    public ImageDownloader(String baseUrl, String path, TempUrlSignature urlBuilder, Callback2<byte[], Exception> callback) {
        this.path = path;
        this.urlBuilder = urlBuilder;
        this.callback = callback;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void execute() {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("https");
        // The domain is the authority (it may carry a port), not a part of the path.
        uri.encodedAuthority(baseUrl);
        uri.path(path);
        // The signature is appended after the path is set, so it works on the complete builder.
        urlBuilder.appendTo(uri);

        StreamGetRequest request = new StreamGetRequest(uri.build().toString());
        request.timeoutMs = 30000;
        Logger.debug(TAG);
        request.setCallback(new Callback2<Response, Exception>() {
            @Override
            public void onSuccess(Response response) {
                // The whole body is read here; memory use grows with the size of the file.
                InputStream is = response.body().byteStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    Logger.debug(TAG);
                    byte[] buf = new byte[16 * 1024];
                    // Reads in 16 KiB chunks until read returns -1; a 40,000-byte body takes three
                    // reads of 16,384, 16,384 and 7,232 bytes.
                    for (int len; (len = is.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, len);
                    out.flush();
                    byte[] contentBytes = out.toByteArray();
                    new StringBuilder("Downloading image from swift - byteArray.length  = ").append(contentBytes.length);
                    Logger.debug(TAG);
                    callback.onSuccess(contentBytes);
                } catch (IOException e) {
                    // A failure midway reports only the error; the bytes already read are
                    // discarded.
                    callback.onError(e);
                } finally {
                    try {
                        // Closing the ByteArrayOutputStream is done in finally so it runs on both
                        // the success and the error path.
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                // Transport errors are passed through unchanged.
                callback.onError(error);
            }
        });

        HttpSender.send(request);
    }
}
