/*
 * Asks for a URL to download the file at a given relative path, sent as a
 * GenerateUrlForDownloadFileRequest with requestId. Replies reach the callback through the
 * handling inherited from GenerateUrlRequest.
 */
package com.evdedex.internal;

public class GetRelativePathRequest extends GenerateUrlRequest {
    private final static String TAG = "ddd";
    private String relativePath;

    public GetRelativePathRequest(ConversationController context, String brandId, String relativePath,
                                  UrlCallback callback) {
        super(context, brandId, callback);
        this.relativePath = relativePath;
    }

    @Override
    public final String getData() {
        return new GenerateUrlForDownloadFileRequest(relativePath).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }
}
