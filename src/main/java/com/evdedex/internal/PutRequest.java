/*
 * PUT request whose body is set through setBody; when the body is null, HttpSender sends an empty
 * byte body with no media type.
 */
package com.evdedex.internal;

public class PutRequest extends HttpRequest {
    private static final String TAG = PutRequest.class.getSimpleName();
    public static final int METHOD = HttpMethod.PUT;

    public PutRequest(String url) {
        super(url, METHOD);
    }

    @Override
    public final RequestContent getBody() {
        return body;
    }

    public final void setBody(RequestContent body) {
        this.body = body;
    }

}
