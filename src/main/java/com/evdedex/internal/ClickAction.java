/*
 * Abstract click action parsed from JSON: it keeps the type and an optional name, and each
 * subclass builds a ClickHandler for a given context and brand id.
 */
package com.evdedex.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClickAction extends BaseElement {

    protected String name;

    public ClickAction(JSONObject json) throws JSONException {
        super(json);

        this.name = json.optString("name");
    }

    public abstract ClickHandler createClickHandler(final Context context, final String brandId);
}
