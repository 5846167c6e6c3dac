/*
 * Sends a JSON POST to the consumer messaging REST endpoint of an account, using the host, account
 * id and consumer id from ConsumerRequestParams. The body is built by serialising the given
 * request object with toJsonString, and the response is only logged.
 */
package com.evdedex.internal;

import android.net.Uri;

/**
 * An http request for rest calls
 */

public class ConsumerRestRequest extends RestRequestBase implements Runnable2 {

    private static final String TAG = "dcs";
    private final ConsumerRequestParams params;
    private final ApiRequest body;

    /**
     * The body is stored as an ApiRequest, so toJsonString receives it through that type.
     */
    public ConsumerRestRequest(ConsumerRequestParams params, PublishEventRequest2 body) {
        super();
        this.params = params;
        this.body = body;
    }

    @Override
    public final void execute() {

        Uri.Builder uri = new Uri.Builder();
        // Scheme, authority and path are set separately on the builder.
        uri.scheme("https").encodedAuthority(params.host).path(String.format("/rest_api/account/%1$s/messaging/consumer/%2$s", params.accountId, params.consumerId));
        final PostRequest request = new PostRequest(uri.build().toString());

        StringRequestContent content = new StringRequestContent() {
            @Override
            public final Object getContent() {
                return getText();
            }

            @Override
            public final String getText() {
                // The body is serialised each time getText or getContent is called, not once when
                // the request is built.
                return ConsumerRestRequest.toJsonString(body);
            }

            @Override
            public final String getContentType() {
                return "application/json";
            }
        };

        request.setBody(content);
        request.timeoutMs = 30000;

        Logger.debug(TAG);

        request.setCallback(new Callback2<String, Throwable>() {
            @Override
            public void onSuccess(String result) {
                "Rest response: ".concat(String.valueOf(result));
                Logger.debug(TAG);
            }

            @Override
            public void onError(Throwable error) {
            }
        });

        HttpSender.send(request);
    }
}
