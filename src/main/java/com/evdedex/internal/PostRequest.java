/*
 * POST request whose body is set through setBody; when the body is null, HttpSender sends an empty
 * byte body with no media type.
 */
package com.evdedex.internal;

public class PostRequest extends HttpRequest {
    private static final String TAG = PostRequest.class.getSimpleName();
    public static final int METHOD = HttpMethod.POST;

    public PostRequest(String url) {
        super(url, METHOD);
    }

    public final void setBody(RequestContent content) {
        this.body = content;
    }

    @Override
    public final RequestContent getBody() {
        return this.body;
    }

}
