/*
 * Reads a text style from an optional JSON object, keeping each default when its key is missing or
 * unusable.
 */
package com.evdedex.internal;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * Style of a structured-content text: bold, italic, colour and one of three sizes. Missing
 * values give plain black medium text.
 */
public class TextStyle {
    public enum Size {
        small,
        medium,
        large
    }

    public boolean bold;
    public boolean italic;
    public int color = Color.BLACK;
    public Size size = Size.medium;

    public TextStyle(JSONObject json) {
        if (json == null) {
            return;
        }
        bold = json.optBoolean("bold");
        italic = json.optBoolean("italic");
        String colorText = json.optString("color");
        // optString gives an empty string when "color" is absent. A value Color.parseColor rejects
        // is logged and leaves the colour black.
        if (colorText.length() > 0) {
            try {
                color = Color.parseColor(colorText);
            } catch (IllegalArgumentException e) {
                Logger.warn("TextStyle", "Unknown color: " + colorText);
            }
        }
        String sizeText = json.optString("size");
        for (Size value : Size.values()) {
            // Matching is by exact, case-sensitive enum name: "large" gives large, while "Large"
            // or "huge" keeps medium.
            if (value.name().equals(sizeText)) {
                size = value;
            }
        }
    }
}
