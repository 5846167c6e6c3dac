package com.evdedex.internal;

/**
 * Base class for API requests with a fixed url.
 */

public abstract class ApiRequest<DATA, REQUEST extends BaseRequest> extends BaseRequest<DATA, REQUEST> {

    private String url;

    public ApiRequest(String url) {
        super();
        this.url = url;
    }

    /**
     * The URL is fixed at construction, and the method is final so subclasses cannot change it.
     */
    @Override
    public final String getUrl() {
        return url;
    }
}
