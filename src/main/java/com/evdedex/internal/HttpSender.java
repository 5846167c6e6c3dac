/*
 * Turns an HttpRequest into an OkHttp call on a background executor and sends it asynchronously.
 * The request's method code selects the OkHttp verb, and POST and PUT bodies come from getBody
 * through RequestBodies. The public header list, timeout and redirect flag configure the call.
 * OkHttp's result goes back to the same request object through onResponse or handleFailure.
 */
package com.evdedex.internal;

import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSender {
    static final String TAG = "cup";

    public static void send(final HttpRequest request) {
        // The work runs on BackgroundExecutor, so send returns at once.
        BackgroundExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                builder.url(request.url);

                // A code outside the four known methods leaves the builder's default method, which
                // is GET.
                switch(request.method) {
                    case HttpRequest.HttpMethod.GET: {
                        builder.get();
                        break;
                    }
                    case HttpRequest.HttpMethod.HEAD: {
                        builder.head();
                        break;
                    }
                    case HttpRequest.HttpMethod.POST: {
                        builder.post(RequestBodies.toRequestBody(request));
                        break;
                    }
                    case HttpRequest.HttpMethod.PUT: {
                        builder.put(RequestBodies.toRequestBody(request));
                        break;
                    }
                }

                // adding the headers if available.
                if (!request.headers.isEmpty()) {
                    for (Pair<String, String> header : request.headers) {
                        Logger.logTag(TAG);
                        builder.addHeader(header.first, header.second);
                    }
                }

                Request okHttpRequest = builder.build();

                // A new client is built for each request, so each call gets its own timeout and
                // redirect setting.
                OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
                builder1.connectTimeout(request.timeoutMs, TimeUnit.MILLISECONDS);
                builder1.followRedirects(request.followRedirects);

                OkHttpClient client = builder1.build();

                Logger.logTag(TAG);
                // enqueue runs these callbacks on OkHttp's own threads, not on the thread that
                // called send.
                client.newCall(okHttpRequest).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.debug(TAG, "onFailure " + e.getMessage());
                        request.handleFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        request.onResponse(response);
                    }
                });
            }
        });
    }

    static final class RequestBodies {

        /**
         * The content type string is parsed to a MediaType, which is null if the string cannot be
         * parsed. A text body is cast to String and a non-text body to byte[]. A null body yields
         * an empty byte body with no media type, so POST and PUT always send a body.
         */
        static RequestBody toRequestBody(HttpRequest request) {
            RequestContent content = request.getBody();

            if (content != null) {
                MediaType mediaType = MediaType.parse(content.getContentType());

                if (content.isText()) {
                    return RequestBody.create(mediaType, (String)content.getContent());
                } else {
                    return RequestBody.create(mediaType, (byte[])content.getContent());
                }
            }

            return RequestBody.create (null, new byte[0]);
        }
    }
}
