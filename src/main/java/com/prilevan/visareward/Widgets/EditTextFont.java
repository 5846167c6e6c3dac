/*
 * EditText whose constructor applies a font from the assets fonts folder, named by index 0 of the
 * CustomizedTextView styleable.
 */
package com.prilevan.visareward.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilevan.visareward.R;

public class EditTextFont extends EditText {
    public EditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizedTextView);
        // index 0 holds the font file name
        String fontName = a.getString(0);
        loadFont(context, fontName);
        a.recycle();

    }

    /**
     * A missing or unreadable font is caught and leaves the inherited typeface. The constructor
     * ignores the boolean result.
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
