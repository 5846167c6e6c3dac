/*
 * Lets the user pick a date filter (the current month, the previous month or a custom range from
 * VOPDateSelectFragment) and hands it back as a "selection" code from 1 to 3 plus a two-element
 * "dates" list. The selections array mirrors the three radio buttons and is kept to at most one
 * true entry by the click handlers. toggleDateRange opens the picker when no custom range exists
 * yet, and the picker reports back through onDatesSelected or onBack. onCreate also sets up the
 * draggable chat-head menu and fonts.
 */
package com.nordevo.visaonepocket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evdedex.internal.R;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.ChatHeadActions;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.MenuItemListener;
import androidx.core.content.ContextCompat;
import com.evdedex.internal.StatusBarAwareActivity;
import androidx.fragment.app.FragmentManager;
import com.evdedex.internal.AnalyticsTracker;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VOPDateRangeActivity extends StatusBarAwareActivity implements VOPDateSelectFragment.DateSelectListener {

    private AnalyticsTracker tracker;
    /**
     * Index 0 is this month, 1 the previous month, 2 the custom range, so each index is the
     * returned selection code minus one.
     */
    boolean[] selections = new boolean[3];
    Context context;

    @BindView(R.id.date_range_chat_head_container)
    ChatHeadContainer mChatHeadContainer;

    @BindView(R.id.select_time_period)
    TextView mSelectTimePeriodTextView;

    @BindView(R.id.select_your_date_text)
    TextView mSelectYourDateTextView;

    @BindView(R.id.time_filter_text)
    TextView mTimePeriodTextView;

    @BindView(R.id.select_date_range_text)
    TextView mSelectDateRangeTextView;

    @BindView(R.id.date_text_view)
    TextView mDateTextView;

    @BindView(R.id.this_month_radio_button)
    RadioButton mThisMonthRadioButton;

    @BindView(R.id.previous_month_radio_button)
    RadioButton mPreviousMonthRadioButton;

    @BindView(R.id.date_range_radio_button)
    RadioButton mDateRangeRadioButton;

    @BindView(R.id.select_date_range_layout)
    RelativeLayout mSelectDateRangeLayout;

    @BindView(R.id.back_arrow)
    ImageView mBackArrow;

    @BindView(R.id.check_icon)
    ImageView mCheckIcon;

    /**
     * The custom range as [start, end]; it is null until the picker or the launching intent
     * supplies one, and it is handed to the picker when the picker is shown.
     */
    List<Date> selectedDates;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.vop_date_range);

        ButterKnife.bind(this);

        Intent intent = getIntent();

        if (intent != null) {

            // A missing extra reads as 0, which matches no case, so nothing starts selected.
            int selection = intent.getIntExtra("selection", 0);

            switch (selection) {

                case 1:
                    mThisMonthRadioButton.setChecked(true);
                    selections[0] = true;
                    break;

                case 2:
                    mPreviousMonthRadioButton.setChecked(true);
                    selections[1] = true;
                    break;

                case 3:
                    // Restoring through onDatesSelected sets the label and the range selection the
                    // same way a fresh pick does; this runs before context and tracker are
                    // assigned, so that path must not need them.
                    selectedDates = (List<Date>) intent.getSerializableExtra("dates");
                    onDatesSelected(selectedDates);
                    break;

            }

        }

        context = this;

        tracker = new AnalyticsTracker(context);

        mChatHeadContainer.setDraggable(true);



        // Three items are set up with active and inactive icons; their tags must match the switch
        // in the listener below.
        mChatHeadContainer.setupMenuItems(
                this,
                ContextCompat.getDrawable(this, R.drawable.vop_alegra_bot_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_close_menu_settings),
                "ASettings",
                ContextCompat.getDrawable(this, R.drawable.vop_account_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_account_menu_settings_inactive),
                "AMenu",
                ContextCompat.getDrawable(this, R.drawable.vop_chat_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_chat_menu_settings_inactive),
                "AMenuOp",
                ContextCompat.getDrawable(this, R.drawable.vop_menu_settings),
                ContextCompat.getDrawable(this, R.drawable.vop_op_menu_settings_inactive));

        mChatHeadContainer.setListeneronMenuItem(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(String tag) {
                // The two settings tags log an event and then send the matching PendingIntent from
                // the ChatHeadActions singleton if one is set, ignoring a cancelled one; "AMenuOp"
                // opens the transaction summary, and any other tag does nothing.
                switch (tag) {
                    case "ASettings":
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("Settings", "Adjust_Settings");
                        tracker.a("MRA_Start_MyRewards_Settings", data);
                        ChatHeadActions menuIntents = ChatHeadActions.getInstance();
                        if (menuIntents.settingsIntent != null) {
                            try {
                                menuIntents.settingsIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // the pending intent is no longer valid; nothing to open
                            }
                        }
                        break;
                    case "AMenu":
                        data = new HashMap<String, String>();
                        data.put("Settings", "Initialite_Chat");
                        tracker.a("MRA_Start_MyRewards_Settings", data);
                        menuIntents = ChatHeadActions.getInstance();
                        if (menuIntents.chatIntent != null) {
                            try {
                                menuIntents.chatIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // the pending intent is no longer valid; nothing to open
                            }
                        }
                        break;
                    case "AMenuOp":
                        Intent mainMenu = new Intent(context, VOPTransactionSummaryActivity.class);
                        startActivity(mainMenu);
                        break;
                }
            }
        });

        FontCache fontCache = FontCache.getInstance(getApplicationContext());

        Typeface titleFace = fontCache.openSansSemibold;
        Typeface mainFace = fontCache.openSansRegular;

        mSelectYourDateTextView.setTypeface(titleFace);

        mSelectTimePeriodTextView.setTypeface(titleFace);
        mSelectDateRangeTextView.setTypeface(titleFace);
        mTimePeriodTextView.setTypeface(titleFace);

        mThisMonthRadioButton.setTypeface(mainFace);
        mPreviousMonthRadioButton.setTypeface(mainFace);
        mDateRangeRadioButton.setTypeface(mainFace);

        mBackArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }

        });

        mCheckIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The result is written onto the launching intent, so the caller gets its own
                // extras back with "dates" and "selection" replaced; checks run in index order.
                Intent intent = getIntent();
                if (selections[0]) {

                    intent.putExtra("dates", (Serializable) getThisMonthDates());
                    intent.putExtra("selection", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selections[1]) {

                    intent.putExtra("dates", (Serializable) getPreviousMonthDates());
                    intent.putExtra("selection", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selections[2]) {

                    // A range chosen with no dates yet counts as cancelled.
                    if (selectedDates != null) {

                        intent.putExtra("dates", (Serializable) selectedDates);
                        intent.putExtra("selection", 3);
                        setResult(RESULT_OK, intent);
                    } else {

                        setResult(RESULT_CANCELED);
                    }
                    finish();
                } else {

                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });

        mThisMonthRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clicking the checked button unchecks it, so the user can clear the choice;
                // otherwise any other selection is cleared first. The other two buttons are
                // unchecked by hand in both cases.
                if (selections[0]) {

                    mThisMonthRadioButton.setChecked(false);
                    selections[0] = false;

                } else {

                    if (isAnySelected()) {

                        clearSelections();

                    }

                    mThisMonthRadioButton.setChecked(true);
                    selections[0] = true;

                }

                mPreviousMonthRadioButton.setChecked(false);
                mDateRangeRadioButton.setChecked(false);
            }
        });

        mPreviousMonthRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Same toggle as the this-month button; this month is unchecked first.
                mThisMonthRadioButton.setChecked(false);

                if (selections[1]) {

                    mPreviousMonthRadioButton.setChecked(false);
                    selections[1] = false;

                } else {

                    if (isAnySelected()) {

                        clearSelections();

                    }

                    mPreviousMonthRadioButton.setChecked(true);
                    selections[1] = true;

                }

                mDateRangeRadioButton.setChecked(false);
            }

        });

        // Tapping the row always opens the picker, even when a range exists, and changes no
        // selection; a new range arrives through onDatesSelected.
        mSelectDateRangeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showDateSelectFragment();
            }

        });

        mDateRangeRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                toggleDateRange();
            }

        });

    }

    private void showDateSelectFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        VOPDateSelectFragment fragment = VOPDateSelectFragment.newInstance(selectedDates);
        fragment.show(fragmentManager, "date_select_fragment");

    }

    /**
     * Returns [first day of the current month at 00:00:00.000, now] in the default time zone;
     * called on day 14 at 15:20 it gives day 1 at 00:00 and day 14 at 15:20.
     */
    public static List<Date> getThisMonthDates() {

        List<Date> range = new ArrayList<>();

        // Get the current date and time
        Calendar currentCalendar = Calendar.getInstance();
        // Now is captured before the calendar is moved, since getTime after the sets below would
        // return the start instead.
        Date currentDate = currentCalendar.getTime();

        // Set the calendar to the first day of the current month
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Set the time to the start of the day
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        // Get the start date as a Date object
        Date startDate = currentCalendar.getTime();
        range.add(startDate);
        range.add(currentDate);
        return range;

    }

    /**
     * Returns the start of the previous month's first day and 23:59:59 on its last day. Stepping
     * back one month from today clamps the day if needed (day 31 after a 30-day month becomes day
     * 30), and getActualMaximum then moves to the last day, for example 29 for a 29-day month.
     */
    public static List<Date> getPreviousMonthDates() {

        List<Date> range = new ArrayList<>();

        // Move to the end of the last day of the previous month
        Calendar previousMonthCalendar = Calendar.getInstance();
        previousMonthCalendar.add(Calendar.MONTH, -1); // Subtract one month
        previousMonthCalendar.set(Calendar.DAY_OF_MONTH, previousMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        previousMonthCalendar.set(Calendar.HOUR_OF_DAY, 23);
        previousMonthCalendar.set(Calendar.MINUTE, 59);
        previousMonthCalendar.set(Calendar.SECOND, 59);
        previousMonthCalendar.set(Calendar.MILLISECOND, 59);

        // Get the end date as a Date object
        Date endDate = previousMonthCalendar.getTime();

        // Set the calendar to the first day of the previous month
        previousMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        previousMonthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        previousMonthCalendar.set(Calendar.MINUTE, 0);
        previousMonthCalendar.set(Calendar.SECOND, 0);
        previousMonthCalendar.set(Calendar.MILLISECOND, 0);

        // Get the start date as a Date object
        Date startDate = previousMonthCalendar.getTime();
        range.add(startDate);
        range.add(endDate);
        return range;

    }

    /**
     * Scans all three flags; used to decide whether a new choice must first clear an old one.
     */
    public final boolean isAnySelected() {

        for (boolean b: selections) {

            if (b) {

                return true;

            }

        }
        return false;
    }

    public final void clearSelections() {

        Arrays.fill(selections, false);

    }

    /**
     * Unchecks both month buttons, then flips the range choice. Deselecting keeps selectedDates
     * and the label; selecting opens the picker only when no range exists yet. When
     * onDatesSelected calls this after clearing, it always takes the select branch and opens no
     * picker.
     */
    public final void toggleDateRange() {

        mThisMonthRadioButton.setChecked(false);
        mPreviousMonthRadioButton.setChecked(false);
        if (selections[2]) {

            mDateRangeRadioButton.setChecked(false);
            selections[2] = false;
        } else {

            if (isAnySelected()) {

                clearSelections();
            }

            mDateRangeRadioButton.setChecked(true);
            selections[2] = true;

            if (selectedDates == null) {

                showDateSelectFragment();

            }
        }

    }

    /**
     * Called when the picker closes without a choice; if no range was ever picked, the tentative
     * range selection from toggleDateRange is undone so the button is not left checked with
     * nothing to show.
     */
    @Override
    public final void onBack() {

        if (selectedDates == null) {

            if (selections[2]) {

                mDateRangeRadioButton.setChecked(false);
                selections[2] = false;
            }
        }

    }

    @Override
    public final void onDatesSelected(List<Date> dates) {

        // Stored before the checks, so a null or wrong-sized list still replaces the old range
        // while the label and selection stay unchanged.
        selectedDates = dates;

        if (dates == null) {

            return;

        }

        // Only an exact [start, end] pair is shown; any other size is ignored.
        if (dates.size() != 2) {

            return;

        }

        Date firstDate = dates.get(0);
        Date lastDate = dates.get(1);

        // Now, let's format the dates as strings.
        SimpleDateFormat dateFormatter;

        // Spanish uses Colombian Spanish symbols with fixed three-letter month names; every other
        // language uses the default locale. Both produce a two-digit day, short month, comma and
        // four-digit year.
        String currentLanguage = AmountFormatter.getLocale(this).getLanguage();
        if (currentLanguage.equals(new Locale("es").getLanguage())) {

            DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance(new Locale("es", "co"));

            String[] months = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
            dateFormatSymbols.setShortMonths(months);

            dateFormatter = new SimpleDateFormat("dd MMM, yyyy", dateFormatSymbols);

        } else {

            // Other languages use the device's default locale
            dateFormatter = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());

        }

        // Format the first and last dates.
        String formattedFirstDate = dateFormatter.format(firstDate);
        String formattedLastDate = dateFormatter.format(lastDate);

        String text = formattedFirstDate + " - " + formattedLastDate;
        mDateTextView.setText(text);
        // Clearing first makes toggleDateRange take its select branch; without it an already
        // selected range would be toggled off.
        clearSelections();
        toggleDateRange();

    }

}
