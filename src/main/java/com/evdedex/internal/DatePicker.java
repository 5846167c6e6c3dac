/*
 * Lets the user pick one day within a fixed range using three linked wheels in a bottom dialog.
 * The caller builds it, then calls initDialog, then initViews, then show, because the later two
 * use the dialog that initDialog creates. The year and month listeners and show change the one
 * shared selected Calendar and call fillWheels, which clamps it into start..end and rebuilds every
 * wheel's item list from it; the day listener only sets the day. The check and back buttons set
 * the chosen or cancelled flag before dismissing, so the single dismiss listener knows which
 * callback to send.
 */
package com.evdedex.internal;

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
import android.widget.TextView;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Bottom dialog with day, month and year wheels for one date from a start date to an end date,
 * both in the DateUtils2.formatDateTime form ("dd/MM/yyyy HH:mm"). The chosen date is reported in
 * that form too, at midnight. Check reports the date, back reports onCancelled and any other close
 * onDismissed.
 */
public final class DatePicker {

    /**
     * Callbacks for the ways the dialog ends; only one of them is reported for each close.
     */
    public interface Listener {
        void onDateSelected(String date);

        void onDismissed();

        void onCancelled();
    }

    /**
     * Travel type of the step that opened the picker; set by the caller after initViews.
     */
    public int travelType;
    /**
     * Filled by initViews and null until then, so the caller can set the title only after
     * initViews.
     */
    public TextView titleView;
    /**
     * Created by initDialog; initViews and show use it, so they need initDialog to have run first.
     */
    Dialog dialog;

    private final Context context;
    private final Listener listener;
    /**
     * Range bounds at midnight, never changed after the constructor; selected is always a clone,
     * never the same object as either bound.
     */
    private final Calendar start;
    private final Calendar end;
    /**
     * The one date the wheels show and the check button reports; show replaces it, and fillWheels
     * replaces it when clamping.
     */
    private Calendar selected;
    private DatePickerView dayPicker;
    private DatePickerView monthPicker;
    private DatePickerView yearPicker;
    /**
     * Item lists handed to the wheels; every fillWheels clears and refills them.
     */
    private final ArrayList<String> days = new ArrayList<String>();
    private final ArrayList<String> months = new ArrayList<String>();
    private final ArrayList<String> years = new ArrayList<String>();
    /**
     * Set by the check and back buttons just before dismiss and cleared by the dismiss listener,
     * so each close is reported once.
     */
    boolean chosen;
    boolean cancelled;

    public DatePicker(Context context, Listener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        this.start = calendarOf(startDate);
        this.end = calendarOf(endDate);
        // An end before the start leaves the start as the only day.
        if (this.end.before(this.start)) {
            this.end.setTime(this.start.getTime());
        }
        // The picker starts on the first day of the range until show picks another date.
        this.selected = (Calendar) this.start.clone();
    }

    /**
     * The date moved by the given number of days (negative goes back).
     */
    public static Date offsetDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over months and years, so the 31st of January plus one day
        // is the 1st of February, and the 1st of March minus one day is the last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The end of the booking window that opens on the given date: the same day one year later, at
     * midnight. One day before it is the last day the pickers offer.
     */
    public static Date normalizeDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add keeps the day inside the month, so the 29th of February plus one year
        // becomes the 28th of February.
        calendar.add(Calendar.YEAR, 1);
        // Midnight matches the range bounds, which calendarOf also clears.
        clearTime(calendar);
        return calendar.getTime();
    }

    public final void initDialog() {
        dialog = new Dialog(context, R.style.TravelDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A chosen date was already reported; back reports onCancelled; anything else,
                // such as an outside tap, reports onDismissed.
                if (chosen) {
                    // The flag is cleared so the next close of this reused dialog is judged
                    // afresh; cancelled is likewise reset before the listener is called.
                    chosen = false;
                } else if (cancelled) {
                    cancelled = false;
                    listener.onCancelled();
                } else {
                    listener.onDismissed();
                }
            }
        });
        // The system back key can then close the dialog without setting cancelled, so it reports
        // onDismissed, unlike the back button in the layout.
        dialog.setCancelable(true);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_date_picker);
        window.setGravity(Gravity.BOTTOM);
        // The window is widened to the full display width in pixels, so the sheet spans the screen
        // at the bottom.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        window.setAttributes(params);
    }

    public final void initViews() {
        titleView = (TextView) dialog.findViewById(R.id.date_picker_title);
        dayPicker = (DatePickerView) dialog.findViewById(R.id.day_pv);
        monthPicker = (DatePickerView) dialog.findViewById(R.id.month_pv);
        yearPicker = (DatePickerView) dialog.findViewById(R.id.year_pv);
        // Non-looping wheels stop at the range ends instead of wrapping past them.
        dayPicker.setIsLoop(false);
        monthPicker.setIsLoop(false);
        yearPicker.setIsLoop(false);

        ImageButton backButton = (ImageButton) dialog.findViewById(R.id.back_search);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss because the dismiss listener reads it.
                cancelled = true;
                dialog.dismiss();
            }
        });
        ImageButton checkButton = (ImageButton) dialog.findViewById(R.id.check_search);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before reporting and dismissing, so the dismiss listener sends nothing more.
                chosen = true;
                // The time is midnight because every path that sets selected starts from a
                // calendar with its time cleared, and later set calls change only date fields.
                listener.onDateSelected(DateUtils2.formatDateTime(selected.getTime()));
                dialog.dismiss();
            }
        });

        yearPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String text) {
                // The day goes to 1 first so a year change cannot roll the date over, as the 29th
                // of February would into March of a non-leap year.
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.YEAR, Integer.parseInt(text));
                fillWheels(selected.get(Calendar.DAY_OF_MONTH));
            }
        });
        monthPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String text) {
                // The wanted day is kept aside, then the date moves to the 1st before the month
                // changes so the 31st never spills into the next month; fillWheels then restores
                // the day or caps it, so 31 in April becomes 30.
                int day = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.MONTH, Integer.parseInt(text) - 1);
                fillWheels(day);
            }
        });
        dayPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String text) {
                // Only the day changes here; the day wheel already offers only valid days, so no
                // rebuild is needed.
                selected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
            }
        });
    }

    /**
     * Opens on the given date ("dd/MM/yyyy", any time part ignored); an invalid text opens on the
     * start date. A date outside the range is moved to its nearest end.
     */
    public final void show(String date) {
        // A fresh object each time, so any choice left from an earlier show is dropped.
        selected = DateUtils2.isValidDate(date) ? calendarOf(date) : (Calendar) start.clone();
        fillWheels(selected.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Rebuilds the three wheels for the selected year and month within the range, keeping the
     * wanted day where the month has it.
     */
    private void fillWheels(int day) {
        // Clamping replaces selected with a copy of the bound and takes the bound's day in place
        // of the wanted one.
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
            day = selected.get(Calendar.DAY_OF_MONTH);
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
            day = selected.get(Calendar.DAY_OF_MONTH);
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH);
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH);
        int firstDay = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        // getActualMaximum gives the new month's length because the listeners moved selected to
        // day 1 before changing the month or year.
        int lastDay = endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: start on the 15th of March, end on the 14th of March a year later, and March of
        // the first year with wanted day 10 gives firstDay 15 and lastDay 31, so the day becomes
        // max(15, min(10, 31)) = 15.
        selected.set(Calendar.DAY_OF_MONTH, Math.max(firstDay, Math.min(day, lastDay)));

        years.clear();
        // Every year from start to end is listed, so a range within one year gives a single item
        // and a locked wheel.
        for (int y = start.get(Calendar.YEAR); y <= end.get(Calendar.YEAR); y++) {
            years.add(String.valueOf(y));
        }
        months.clear();
        // Months narrow only in the first and last year; with the range above, the first year
        // offers months 3 to 12 and the second offers 1 to 3.
        int firstMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) : 0;
        int lastMonth = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) : 11;
        // Month items are 1 to 12; the month wheel shows them by name.
        for (int m = firstMonth; m <= lastMonth; m++) {
            months.add(String.valueOf(m + 1));
        }
        days.clear();
        for (int d = firstDay; d <= lastDay; d++) {
            days.add(String.valueOf(d));
        }

        yearPicker.setData(years);
        // Each wheel is pointed at the text of the current value, which is in its new list because
        // selected was clamped first.
        yearPicker.setSelected(String.valueOf(year));
        monthPicker.setData(months);
        monthPicker.setSelected(String.valueOf(month + 1));
        dayPicker.setData(days);
        dayPicker.setSelected(String.valueOf(selected.get(Calendar.DAY_OF_MONTH)));
        // A wheel with only one item cannot be scrolled.
        yearPicker.setCanScroll(years.size() > 1);
        monthPicker.setCanScroll(months.size() > 1);
        dayPicker.setCanScroll(days.size() > 1);
    }

    private static Calendar calendarOf(String text) {
        Calendar calendar = Calendar.getInstance();
        // A null text is passed on as an empty string, so parseDate never receives null.
        calendar.setTime(DateUtils2.parseDate(new Date(), text == null ? "" : text));
        // Clearing the time makes before and after compare whole days and makes the reported dates
        // midnight.
        clearTime(calendar);
        return calendar;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
