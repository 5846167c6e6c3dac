/*
 * GET request that hands the successful OkHttp Response itself to the callback without reading the
 * body, so the callback consumes the body.
 */
package com.evdedex.internal;

import okhttp3.Response;

public final class StreamGetRequest extends GetRequest{

    public StreamGetRequest(String url) {
        super(url);
    }

    @Override
    public final void handleResponse(Response response) {
        if (callback != null) {
            if(response == null){
                fail("No Stream Available!");
            } else {
                callback.onSuccess(response);
            }
        }
    }
}
