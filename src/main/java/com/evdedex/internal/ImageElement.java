/*
 * Parses one image node of structured content and takes part in the visitor walk by calling
 * visitImage.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image of structured content: "url" (required), click actions and an optional "tooltip".
 */
public class ImageElement extends ClickableElement {
    public String url;
    private String tooltip;

    public ImageElement(JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException when "url" is missing, so an image without a URL cannot
        // be built. The null default keeps a missing tooltip null.
        this.url = json.getString("url");
        this.tooltip = json.optString("tooltip", null);
    }

    /**
     * Null when the image has no tooltip.
     */
    public final String getDescription() {
        return tooltip;
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {
        visitor.visitImage(this);
    }

    @Override
    public String toString() {
        // Prints the simple class name and the URL, for example ImageElement(img.png).
        return getClass().getSimpleName() + "(" + url + ")";
    }
}
