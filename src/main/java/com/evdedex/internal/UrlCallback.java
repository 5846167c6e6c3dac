package com.evdedex.internal;

/**
 * Receives parsed relative URL info through one method and a URL string through another.
 */
public interface UrlCallback {
    void onResponse(RelativeUrlInfo info);

    void onUrl(String url);
}
