/*
 * Has no state; toJsonString returns the request's getData text unchanged as the REST body.
 */
package com.evdedex.internal;

/**
 * Base of the requests that post a socket request over REST instead: the body is the same JSON
 * the request would carry on the socket.
 */
public abstract class RestRequestBase {

    public RestRequestBase() {
    }

    public static String toJsonString(ApiRequest request) {
        return request.getData();
    }
}
