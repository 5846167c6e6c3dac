/*
 * Parses a structured-content layout tree: each container reads its child elements through
 * createElement, which dispatches on the element type and recurses back into this constructor for
 * nested layouts, and visitors walk the result through accept.
 */
package com.evdedex.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of structured content: type "vertical" or "horizontal", holding the elements of its
 * "elements" array in order. Elements of an unknown type are left out.
 */
public class BubbleContent extends BaseElement {
    private static final String TAG = "BubbleContent";

    public boolean vertical;
    public List<BaseElement> elements = new ArrayList<>();

    public BubbleContent(JSONObject json) throws JSONException {
        super(json);
        // Any type other than "vertical", including "horizontal", leaves this false.
        this.vertical = "vertical".equals(type);
        JSONArray array = json.optJSONArray("elements");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an entry isn't an object, which fails the whole
                // container and not just that entry.
                BaseElement element = createElement(array.getJSONObject(i));
                // Skipping nulls keeps unknown types out of the list, so visitors never get a null
                // element.
                if (element != null) {
                    elements.add(element);
                }
            }
        }
    }

    /**
     * Builds one element by its "type"; null for a type this SDK does not render.
     */
    public static BaseElement createElement(JSONObject json) throws JSONException {
        String elementType = json.optString("type");
        switch (elementType) {
            case "vertical":
            case "horizontal":
                // Both layout types build a BubbleContent, so layouts can nest to any depth.
                return new BubbleContent(json);
            case "text":
                return new TextElement(json);
            case "button":
                return new ButtonElement(json);
            case "image":
                return new ImageElement(json);
            case "map":
                return new MapElement(json);
            default:
                Logger.warn(TAG, "Unknown element type: " + elementType);
                return null;
        }
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {
        visitor.visitBubble(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + elements + ")";
    }
}
