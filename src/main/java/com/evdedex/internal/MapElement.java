/*
 * Parses a structured-content map element from JSON and hands it to a visitor through visitMap.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map of structured content: latitude "la" and longitude "lo" (both required), click actions
 * and an optional "tooltip".
 */
public class MapElement extends ClickableElement {
    public double latitude;
    public double longitude;
    private String tooltip;

    public MapElement(JSONObject json) throws JSONException {
        super(json);
        // getDouble throws when la or lo is missing or not a number, so the element can't be built
        // without a position.
        this.latitude = json.getDouble("la");
        this.longitude = json.getDouble("lo");
        this.tooltip = json.optString("tooltip", null);
    }

    /**
     * Null when the map has no tooltip.
     */
    public final String getDescription() {
        return tooltip;
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {
        visitor.visitMap(this);
    }

    @Override
    public String toString() {
        // For latitude 32.1 and longitude 34.8 this gives "MapElement(32.1,34.8)".
        return getClass().getSimpleName() + "(" + latitude + "," + longitude + ")";
    }
}
