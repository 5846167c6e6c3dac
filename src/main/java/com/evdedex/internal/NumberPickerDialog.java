/*
 * Builds a full-width bottom dialog around a DatePickerView wheel filled with one range of ages,
 * and reports the outcome to a PickerListener. The wheel's select callback and selectValue keep
 * value current, and the check button hands value to the listener. The dismiss listener picks the
 * one callback for each close from the chosen and cancelled flags, which the buttons set just
 * before they dismiss.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;

/**
 * Bottom dialog with one wheel for the age of one child or infant. Mode 1 (flight infants) offers
 * 0 to 1; modes 0 (flight children), 2 (hotel children) and 4 (transfer children) offer 2 to 12.
 * Check reports the age, back reports onCancelled and any other close onClosed.
 */
public final class NumberPickerDialog {

    /**
     * Each close of the dialog leads to exactly one of these calls.
     */
    public interface PickerListener {
        void onAgeSelected(int value);

        void onCancelled();

        void onClosed();
    }

    private final Dialog dialog;
    private final DatePickerView valuePicker;
    private final ArrayList<String> values = new ArrayList<String>();
    private final int minValue;
    private final int maxValue;
    private int value;
    boolean chosen;
    boolean cancelled;

    public NumberPickerDialog(Activity activity, final PickerListener listener, int current, int mode) {
        // Any mode other than 1 gets 2 to 12. For example, mode 0 with current 0 opens on 2, while
        // mode 1 with current 0 keeps 0.
        this.minValue = mode == 1 ? 0 : 2;
        this.maxValue = mode == 1 ? 1 : 12;
        // A stored value outside the range (such as a not yet chosen 0) opens on the lowest age.
        this.value = current < minValue || current > maxValue ? minValue : current;

        dialog = new Dialog(activity, R.style.TravelDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The flags are reset here so a later close of the same dialog starts clean. Check
                // has already reported its value, so it adds no callback.
                if (chosen) {
                    chosen = false;
                } else if (cancelled) {
                    cancelled = false;
                    listener.onCancelled();
                } else {
                    listener.onClosed();
                }
            }
        });
        // Being cancelable lets the system back key close the dialog, which ends in onClosed
        // because neither flag is set.
        dialog.setCancelable(true);
        // The no-title feature has to be requested before setContentView, which comes next.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_number_picker);
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        window.setAttributes(params);

        valuePicker = (DatePickerView) dialog.findViewById(R.id.number_pv);
        valuePicker.setIsLoop(false);
        for (int i = minValue; i <= maxValue; i++) {
            values.add(String.valueOf(i));
        }
        valuePicker.setData(values);
        // The wheel opens on the clamped starting value, written with String.valueOf just like the
        // list entries.
        valuePicker.setSelected(String.valueOf(value));
        valuePicker.setCanScroll(values.size() > 1);
        valuePicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String text) {
                // value follows the wheel, so check reports the age last scrolled to.
                value = Integer.parseInt(text);
            }
        });

        ImageButton backButton = (ImageButton) dialog.findViewById(R.id.back_search);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before dismiss, because the dismiss listener reads it.
                cancelled = true;
                dialog.dismiss();
            }
        });
        ImageButton checkButton = (ImageButton) dialog.findViewById(R.id.check_search);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosen = true;
                // The age is reported before dismiss, and the flag set above keeps the dismiss
                // listener from also calling onClosed.
                listener.onAgeSelected(value);
                dialog.dismiss();
            }
        });
    }

    public final void show() {
        dialog.show();
    }

    /**
     * Turns the wheel to the given age; a value outside the range leaves it where it is.
     */
    public final void selectValue(int selection) {
        if (selection >= minValue && selection <= maxValue) {
            // No listener is called; the new age is reported only if check is pressed later.
            value = selection;
            valuePicker.setSelected(String.valueOf(selection));
        }
    }
}
