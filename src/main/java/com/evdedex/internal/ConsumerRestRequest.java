package com.evdedex.internal;

import android.net.Uri;

/**
 * An http request for rest calls
 */

public class ConsumerRestRequest extends RestRequestBase implements Runnable2 {

    private static final String TAG = "dcs";
    private final ConsumerRequestParams params;
    private final ApiRequest body;

    public ConsumerRestRequest(ConsumerRequestParams params, PublishEventRequest2 body) {
        super();
        this.params = params;
        this.body = body;
    }

    @Override
    public final void execute() {

        Uri.Builder uri = new Uri.Builder();
        // The whole URL is passed as the path, with no scheme or authority set on the builder.
        uri.path(String.format("https://%1$s/rest_api/account/%2$s/messaging/consumer/%3$s", params.host, params.accountId, params.consumerId));
        final PostRequest request = new PostRequest(uri.build().toString());

        StringRequestContent content = new StringRequestContent() {
            @Override
            public final Object getContent() {
                return getText();
            }

            @Override
            public final String getText() {
                // The body is serialized on each getText call, not at construction.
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

        // The response is only logged and errors are dropped, so the caller receives no result.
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
