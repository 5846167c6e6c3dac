/*
 * Button that applies a typeface from assets named by the CustomizedTextView styleable and records
 * any "tag" XML attribute. It has no touch styling of its own.
 */
package com.prilevan.visareward.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.prilevan.visareward.R;

public class ButtonFontSettings extends AppCompatButton {
    /**
     * Set only from the XML attribute; no accessor is declared, so View.getTag still returns the
     * view's own tag object.
     */
    private String tag;

    public ButtonFontSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizedTextView);
        // index 0 holds the font file name
        String fontName = a.getString(0);
        loadFont(context, fontName);
        a.recycle();

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attributeName = attrs.getAttributeName(i);
            String attributeValue = attrs.getAttributeValue(i);
            if (attributeName.equalsIgnoreCase("tag")) {
                tag = attributeValue;
            }
        }

    }

    /**
     * Returns false and keeps the default typeface when fonts/<fontName> cannot be opened, for
     * example when the name is null.
     */
    private boolean loadFont(Context context, String fontName) {
        Typeface typeface;

        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        } catch (Exception e) {
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
