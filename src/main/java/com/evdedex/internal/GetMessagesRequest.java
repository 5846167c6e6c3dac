/*
 * Asks for a URL to upload a file, sending the file's type and size in a
 * GenerateUrlForUploadFileRequest tagged with requestId. Response handling and callback delivery
 * are inherited unchanged from GenerateUrlRequest.
 */
package com.evdedex.internal;

public class GetMessagesRequest extends GenerateUrlRequest {
    private final static String TAG = "dde";
    private int fileSize;
    private String fileType;

    public GetMessagesRequest(ConversationController context, String brandId, int fileSize,
                              String fileType, UrlCallback callback) {
        super(context, brandId, callback);
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    @Override
    public final String getData() {
        return new GenerateUrlForUploadFileRequest(fileType, fileSize).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }
}
