/*
 * TextView that, when inflated with attributes, loads its font from assets/fonts using the name in
 * the CustomizedTextView styleable.
 */
package com.prilevan.visareward.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilevan.visareward.R;

public class TextViewFont extends TextView {
    /**
     * Instances created in code skip the font lookup and keep the default typeface.
     */
    public TextViewFont(Context context) {
        super(context);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizedTextView);
        // index 0 holds the font file name
        String fontName = a.getString(0);
        loadFont(context, fontName);
        a.recycle();

    }

    /**
     * Any exception from createFromAsset, such as a missing file, returns false before setTypeface
     * runs.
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
