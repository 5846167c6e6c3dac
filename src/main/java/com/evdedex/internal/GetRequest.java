/*
 * GET request with a fixed method code and no body; HttpSender calls builder.get() for it and
 * never reads its content.
 */
package com.evdedex.internal;

public class GetRequest extends HttpRequest {
    private static final String TAG = GetRequest.class.getSimpleName();
    public static final int METHOD = HttpMethod.GET;

    public GetRequest(String url) {
        super(url, METHOD);
    }

    @Override
    public final RequestContent getBody() {
        return null;
    }
}
