/*
 * Static view helpers: building an alert dialog from optional parts, applying a font named in a
 * styled attribute, and spinning an image without end.
 */
package com.evdedex.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class UiUtils {
    public static final String TAG = "cxe";

    public static AlertDialog createDialog(Context context, String title, String message, String okButton, DialogInterface.OnClickListener okClickListener, String dismissButton, DialogInterface.OnClickListener dismissClickListener) {
        // Each null argument is left out, so with dismissButton null the dialog has only the
        // positive button; the dialog is created but not shown.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (message != null) {
            dialogBuilder.setMessage(message);
        }
        if (okButton != null) {
            dialogBuilder.setPositiveButton(okButton, okClickListener);
        }
        if (dismissButton != null) {
            dialogBuilder.setNegativeButton(dismissButton, dismissClickListener);
        }
        return dialogBuilder.create();
    }

    public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs, int[] attributeSet, int attr) {
        String customFont;
        // Reads index attr of attributeSet from attrs with no default style; the array is recycled
        // in finally even if getString throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, attributeSet, 0, 0);
        try {
            customFont = typedArray.getString(attr);
        } finally {
            typedArray.recycle();
        }
        // Skipped in the layout editor preview and when no font is named.
        if (!(textView.isInEditMode() || TextUtils.isEmpty(customFont))) {
            try {
                // A name containing a dot is loaded as an asset font file, such as "fonts/x.ttf";
                // anything else is treated as a system family name. The current style, such as
                // bold, is kept in both cases.
                if (customFont.toLowerCase().contains(".")) {
                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont), textView.getTypeface().getStyle());
                } else {
                    textView.setTypeface(Typeface.create(customFont, textView.getTypeface().getStyle()), textView.getTypeface().getStyle());
                }
            } catch (Exception exc) {
                // A failed load is logged and the text keeps its current typeface.
                Logger.error(TAG, "applyCustomFont: Error setting custom font: " + customFont);
            }
        }
    }

    public static void startRotation(ImageView imageView, int imageResId) {
        // 1 is Animation.RELATIVE_TO_SELF, so 0.5f on both axes pivots on the view's center.
        Animation animation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        // One full turn every 1000 ms at constant speed; a repeat count of -1 is INFINITE, so it
        // spins until cleared.
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        imageView.setImageResource(imageResId);
        imageView.startAnimation(animation);
    }
}
