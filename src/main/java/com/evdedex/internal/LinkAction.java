/*
 * Click action that opens a URI. The constructor takes "uri" from a nested "android" object when
 * there is one, otherwise from the top level. On click, the handler either passes the URI to the
 * controller's event broadcaster or starts an ACTION_VIEW intent for it.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAction extends ClickAction {

    public static final String TAG = "dds";
    private String uri;

    public LinkAction(JSONObject json) throws JSONException {
        super(json);

        JSONObject androidLink = json.optJSONObject("android");
        if (androidLink != null) {
            // When "android" exists, its "uri" is required; getString throws JSONException if it
            // is missing, and there is no fallback to the top-level uri.
            this.uri = androidLink.getString("uri");
        } else {
            this.uri = json.getString("uri");
        }
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {

    }

    @Override
    public final ClickHandler createClickHandler(final Context context, final String brandId) {
        return new ClickHandler() {
            @Override
            public final void onClick() {
                // A null or empty uri makes the click do nothing.
                if (!TextUtils.isEmpty(uri)) {
                    // A boolean resource picks the mode: true hands the URI to the host through
                    // onMessageUpdated instead of launching anything.
                    if (context.getResources().getBoolean(AppResources.Bools.structured_content_link_as_callback)) {
                        SdkHolder.getInstance().getController().eventBroadcaster.onMessageUpdated(uri);
                    } else {
                        new StringBuilder("onClick: activating link to: ").append(uri);
                        Logger.log(TAG);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // resolveActivity returns null when no installed app handles the URI;
                        // checking it keeps startActivity from throwing ActivityNotFoundException
                        // and logs a warning instead.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            Logger.logWarning(TAG, "onClick: no activity to handle the action (" + Uri.parse(uri) + ")");
                        }
                    }
                }
            }
        };
    }

    @Override
    public String toString() {
        String ret = getClass().getSimpleName() + "(\n";
        ret = "" + ret;

        return ret;
    }
}
