/*
 * Button that takes its typeface from the assets fonts folder and changes text color and
 * background while pressed. The constructor reads the font name from the CustomizedTextView
 * styleable and picks up a "tag" attribute from the raw XML attributes. That tag and the view id
 * then choose the colors and drawables inside the touch listener. setTag replaces the stored tag
 * and installs the listener again.
 */
package com.prilevan.visareward.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import com.prilevan.visareward.R;

public class ButtonFont extends AppCompatButton {
    /**
     * Compared with "Back" in the touch listener; null when the layout gives no tag attribute.
     */
    private String tag;

    public ButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizedTextView);
        // index 0 holds the font file name
        String fontName = a.getString(0);
        loadFont(context, fontName);
        a.recycle();

        // Matches attribute names case-insensitively in any namespace; if several match, the last
        // one wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attributeName = attrs.getAttributeName(i);
            String attributeValue = attrs.getAttributeValue(i);
            if (attributeName.equalsIgnoreCase("tag")) {
                tag = attributeValue;
            }
        }

        setupTouchFeedback(this);

    }

    /**
     * Loads fonts/<fontName> from assets and applies it. Any failure returns false and keeps the
     * inherited typeface, including a null name, which becomes the path "fonts/null".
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

    /**
     * This is an overload taking a String, so calls to View.setTag(Object) do not reach it or
     * reinstall the listener.
     */
    public void setTag(String tag) {
        this.tag = tag;
        setupTouchFeedback(this);
    }

    /**
     * Narrows View.getTag's Object return to String and returns this field instead of the view's
     * own tag object.
     */
    @Override
    public String getTag() {
        return tag;
    }

    private void setupTouchFeedback(final Button button) {
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        String str = getContext().getResources().getString(R.string.back);
                        if (tag != null && tag.equals("Back")) {
                            button.setTextColor(getResources().getColor(R.color.white));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_gray));
                        } else {
                            button.setTextColor(getResources().getColor(R.color.white));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_blue));
                        }
                        // Checked after the tag branch, so on press the btnUrl button keeps white
                        // text on the gradient whatever its tag.
                        if (ButtonFont.this.getId() == R.id.btnUrl) {
                            button.setTextColor(getResources().getColor(R.color.white));
                            button.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_gradient));
                        }

                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (tag != null && tag.equals("Back")) {
                            button.setTextColor(getResources().getColor(R.color.text_color_back));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_back_button));
                        } else {
                            button.setTextColor(getResources().getColor(R.color.blue_title));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_transparent));
                        }
                        // Same override on release, so btnUrl looks identical pressed and
                        // released.
                        if (ButtonFont.this.getId() == R.id.btnUrl) {
                            button.setTextColor(getResources().getColor(R.color.white));
                            button.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners_gradient));
                        }

                        view.invalidate();

                        break;
                    // Restores the same resting colors that ACTION_UP sets for Back and other
                    // tags.
                    case MotionEvent.ACTION_CANCEL: {
                        if (tag != null && tag.equals("Back")) {
                            button.setTextColor(getResources().getColor(R.color.text_color_back));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_back_button));
                        } else {
                            button.setTextColor(getResources().getColor(R.color.blue_title));
                            button.setBackground(getResources().getDrawable(R.drawable.round_corner_transparent));
                        }
                    }
                    break;
                }
                // Returning false leaves the event unconsumed, so the button's own press state and
                // click handling still run.
                return false;
            }
        });
    }
}
