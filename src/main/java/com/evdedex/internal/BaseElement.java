/*
 * Base for parsed elements: keeps a type string, read from the JSON field "type" or given
 * directly, and leaves toString to subclasses.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseElement implements VisitableElement {
    protected String type = null;

    public BaseElement(JSONObject json) throws JSONException {
        this.type = json.getString("type");
    }

    public BaseElement(String type) {
        this.type = type;
    }

    @Override
    public abstract String toString();
}
