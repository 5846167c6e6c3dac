/*
 * Parses one structured-content text node from JSON and routes it to
 * StructuredContentVisitor.visitText.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text of structured content: "text" (required), "style" and an optional "tooltip".
 */
public class TextElement extends BaseElement {
    public String text;
    public TextStyle style;
    private String tooltip;

    public TextElement(JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException when "text" is absent, so the element is not built.
        this.text = json.getString("text");
        // A missing style object gives null here, which TextStyle turns into its defaults.
        this.style = new TextStyle(json.optJSONObject("style"));
        // The null fallback keeps an absent tooltip as null rather than an empty string.
        this.tooltip = json.optString("tooltip", null);
    }

    /**
     * The tooltip, or the text itself when there is none.
     */
    public final String getDescription() {
        return tooltip != null ? tooltip : text;
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {
        visitor.visitText(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + text + ")";
    }
}
