/*
 * Reads the temp_url_sig and temp_url_expires values from JSON, with empty strings for missing
 * keys, and appends them to a URI builder as query parameters under the same names.
 */
package com.evdedex.internal;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Signature and expiry query parameters of a temporary URL.
 */
public final class TempUrlSignature {
    public String signature;
    public String expires;

    public TempUrlSignature(JSONObject object) {
        signature = object.optString("temp_url_sig");
        expires = object.optString("temp_url_expires");
    }

    public final void appendTo(Uri.Builder uriBuilder) {
        uriBuilder.appendQueryParameter("temp_url_sig", signature);
        uriBuilder.appendQueryParameter("temp_url_expires", expires);
    }
}
