/*
 * Click action that shows a coordinate: the constructor requires "lo" and "la" strings, and the
 * handler opens a geo: URI with ACTION_VIEW.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class MapAction extends ClickAction {

    public static final String TAG = "ddt";

    private String longitude;
    private String latitude;

    public MapAction(JSONObject json) throws JSONException {
        super(json);

        // Both keys are required; getString throws JSONException if either is missing, and the
        // values are kept as strings without any numeric check.
        longitude = json.getString("lo");
        latitude = json.getString("la");
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {

    }

    @Override
    public final ClickHandler createClickHandler(final Context context, final String brandId) {
        return new ClickHandler() {
            @Override
            public final void onClick() {
                new StringBuilder("onClick: navigate to La,Lo: ").append(latitude).append(",").append(longitude);
                Logger.log(TAG);
                // The pair is used twice, as the location and as the query; e.g. la 40.7 and lo
                // -74.0 give geo:40.7,-74.0?q=40.7,-74.0.
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // With no app that handles the geo URI, the click does nothing and logs nothing.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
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
