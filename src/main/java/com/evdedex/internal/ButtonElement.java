/*
 * Structured-content button built from JSON, with a description that prefers the tooltip.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of structured content: "title" (required), click actions and an optional "tooltip".
 */
public class ButtonElement extends ClickableElement {
    public String text;
    private String tooltip;

    public ButtonElement(JSONObject json) throws JSONException {
        super(json);
        // getString throws when title is missing, so createElement fails on such a button instead
        // of skipping it.
        this.text = json.getString("title");
        // The null default keeps tooltip null when absent, which getDescription tests for.
        this.tooltip = json.optString("tooltip", null);
    }

    /**
     * The tooltip, or the title when there is none.
     */
    public final String getDescription() {
        return tooltip != null ? tooltip : text;
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {
        visitor.visitButton(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + text + ")";
    }
}
