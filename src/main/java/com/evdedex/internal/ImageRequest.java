/*
 * Describes an image to send and works out its local path, MIME type and upper-case extension from
 * its URI. The URI is set first, then build() fills the derived fields from it.
 */
package com.evdedex.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class ImageRequest {
    private static final String TAG = "cys";

    protected Uri uri;
    protected String localPath;
    protected String contentType;
    protected String extension;
    String swiftDomain;

    boolean compressFullImage;

    int orientation;
    String conversationId;
    DeviceInfo deviceInfo;
    DeviceInfoHolder deviceInfoHolder;
    String targetId;

    public final ImageRequest setUri(Uri imgUri) {
        this.uri = imgUri;
        return this;
    }

    public ImageRequest build(int orientation, Context context) {
        this.orientation = orientation;
        localPath = ImageUtils.getImagePath(context, uri);

        // setUri must run first, as the scheme is read here. For content URIs the type comes from
        // the content resolver and the extension from the MIME map; for other schemes the
        // extension is taken from the URL text and the type looked up from it. Example: a file URI
        // ending in photo.png gives PNG, and looking up png gives image/png.
        if (uri.getScheme().equals("content")) {
            ContentResolver cr = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            contentType = cr.getType(uri);
            if(contentType!=null) {
                extension = mime.getExtensionFromMimeType(contentType);
                if(extension!=null)
                    extension = extension.toUpperCase();
            }
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toUpperCase();
            if(extension!=null)
                contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        return this;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getExtension() {
        return extension;
    }

    public final void setExtension(String ext){
        this.extension = ext;
    }
}
