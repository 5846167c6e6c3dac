/*
 * Image upload request built from a local path string rather than a URI; it also carries a row id,
 * a second local path, a remote path and a file size.
 */
package com.evdedex.internal;

import android.content.Context;
import android.webkit.MimeTypeMap;

public class ImageUploadRequest extends ImageRequest {
    private static final String TAG7 = "cyq";

    long rowId;
    String localPath2;
    String remotePath;
    long fileSize;

    public final ImageUploadRequest setImageUri(String imgUri) {
        localPath = imgUri;
        return this;
    }

    @Override
    public final ImageRequest build(int orientation, Context context) {
        this.orientation = orientation;
        // Extension and type both come from the text of localPath, so setImageUri must run first;
        // the URI is not used to derive them.
        extension = MimeTypeMap.getFileExtensionFromUrl(localPath).toUpperCase();
        final MimeTypeMap fileExtension = MimeTypeMap.getSingleton();
        contentType = fileExtension.getMimeTypeFromExtension(extension.toLowerCase());

        new StringBuilder("build: mImageUri: ").append(uri).append(" mImageTypeExtension = ").append(extension)
                .append(" mImageContentType = ").append(contentType);
        Logger.debug(TAG7);


        return this;
    }
}
