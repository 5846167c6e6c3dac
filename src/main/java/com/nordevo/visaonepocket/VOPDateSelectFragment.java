/*
 * Shows a full-screen dialog where the user picks a from–to date range on a calendar and passes it
 * back to the host activity. onAttach builds the day and month formatters. onViewCreated fills the
 * from/to labels from the "dates" argument, or from a last-seven-days default, puts the calendar
 * in range mode and sets up the chat-head menu. onStart sizes the window and wires the check icon.
 * The check icon and the back arrow both cast the host activity to DateSelectListener, so the host
 * must implement it, and the check icon always returns a two-element list.
 */
package com.nordevo.visaonepocket;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.BaseDialogFragment;
import com.evdedex.internal.ChatHeadActions;
import com.evdedex.internal.ColorResources;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.AmountFormatter;
import com.evdedex.internal.MenuItemListener;
import com.evdedex.internal.Resources2;
import com.squareup.timessquare.CalendarPickerView;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class VOPDateSelectFragment extends BaseDialogFragment {
    /**
     * Host context saved in onAttach; it is later used for the analytics tracker, fonts, menu
     * drawables and the transaction summary intent.
     */
    Context context;
    private AnalyticsTracker analytics;

    @BindView(Resources2.id.select_date_chat_head_container) ChatHeadContainer mChatHeadContainer;

    @BindView(Resources2.id.check_icon) ImageView mCheckIconImageView;

    @BindView(Resources2.id.calendar_picker_view) CalendarPickerView mCalendarPickerView;

    @BindView(Resources2.id.from_text) TextView mFromTextTextView;
    @BindView(Resources2.id.from_day) TextView mFromDayTextView;
    @BindView(Resources2.id.from_month) TextView mFromMonthTextView;

    @BindView(Resources2.id.to_text) TextView mToTextTextView;
    @BindView(Resources2.id.to_day) TextView mToDayTextView;
    @BindView(Resources2.id.to_month) TextView mToMonthTextView;

    @BindView(Resources2.id.back_arrow) ImageView mBackArrow;

    /**
     * Both formatters are built in onAttach, which the fragment lifecycle runs before
     * onViewCreated, so every label update can rely on them being set. dayFormat gives the short
     * weekday and a two-digit day, so the 5th prints as "05" after the weekday; monthFormat gives
     * the short month and a four-digit year.
     */
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat monthFormat;

    /**
     * Stores the list under the "dates" key that onViewCreated reads. The list is cast to
     * Serializable, so a list type that is not Serializable throws ClassCastException here.
     * onViewCreated reads entries 0 and 1, so the list needs at least two dates.
     */
    public static VOPDateSelectFragment newInstance(List<Date> dates) {
        VOPDateSelectFragment fragment = new VOPDateSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("dates", (Serializable) dates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        analytics = new AnalyticsTracker(context);
        Locale currentLanguage = AmountFormatter.getLocale(context);
        Locale spanish = new Locale("es");
        // Only the language code is compared, so Spanish with any country, or with none, takes
        // this branch.
        if (currentLanguage.getLanguage().equals(spanish.getLanguage())) {
            // Colombian Spanish symbols are used, with the short month and weekday names replaced
            // by the capitalised three-letter forms below.
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(new Locale("es", "co"));
            symbols.setShortMonths(new String[] {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct",
                    "Nov", "Dic"});
            // SimpleDateFormat never reads index 0 of the short weekday array because
            // Calendar.SUNDAY is 1, so the first entry only fills that slot and "Dom" at index 1
            // is Sunday.
            symbols.setShortWeekdays(new String[] {"Sáb", "Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb"});
            dayFormat = new SimpleDateFormat("EEE dd", symbols);
            monthFormat = new SimpleDateFormat("MMM yyyy", symbols);
        }
        else {
            // Other languages use the device default locale, not the locale AmountFormatter
            // returned.
            dayFormat = new SimpleDateFormat("EEE dd", Locale.getDefault());
            monthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(Resources2.layout.vop_select_date, container);
        // Binding has to happen here, before onViewCreated touches any @BindView field; without it
        // those fields stay null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface openSansRegular = FontCache.getInstance(context).openSansRegular;
        mFromMonthTextView.setTypeface(openSansRegular);
        mFromDayTextView.setTypeface(openSansRegular);
        mFromTextTextView.setTypeface(openSansRegular);
        mToMonthTextView.setTypeface(openSansRegular);
        mToDayTextView.setTypeface(openSansRegular);
        mToTextTextView.setTypeface(openSansRegular);
        // Tells the host to go back and closes the dialog without returning any dates.
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DateSelectListener listener = (DateSelectListener) VOPDateSelectFragment.this.getActivity();
                listener.onBack();
                dismissInternal(false);
            }
        });
        mChatHeadContainer.setDraggable(true);
        // The three tag strings passed here, "ASettings", "AMenu" and "AMenuOp", are the values
        // the menu listener below switches on, so renaming one means changing both places.
        mChatHeadContainer.setupMenu(getActivity(),
                ColorResources.getDrawable(context, Resources2.drawable.vop_alegra_bot_menu_settings),
                ColorResources.getDrawable(context, Resources2.drawable.vop_close_menu_settings),
                "ASettings", ColorResources.getDrawable(context, Resources2.drawable.vop_account_menu_settings),
                ColorResources.getDrawable(context, Resources2.drawable.vop_account_menu_settings_inactive),
                "AMenu",
                ColorResources.getDrawable(context, Resources2.drawable.vop_chat_menu_settings),
                ColorResources.getDrawable(context, Resources2.drawable.vop_chat_menu_settings_inactive),
                "AMenuOp",
                ColorResources.getDrawable(context, Resources2.drawable.vop_menu_settings),
                ColorResources.getDrawable(context, Resources2.drawable.vop_op_menu_settings_inactive)
        );
        mChatHeadContainer.setListeneronMenuItem(new MenuItemListener() {
            @Override public void onMenuItemSelected(String menutag) {
                switch (menutag) {
                    case "ASettings" : {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("Settings", "Adjust_Settings");
                        analytics.trackEvent("MRA_Start_MyRewards_Settings", data);
                        ChatHeadActions actions = ChatHeadActions.getInstance();
                        // The settings pending intent is optional; when it is null or already
                        // cancelled, the tap only records the analytics event.
                        if (actions.settingsIntent != null) {
                            try {
                                actions.settingsIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // the pending intent is no longer valid; nothing to open
                            }
                        }
                    }
                    break;
                    case "AMenu" :
                        HashMap<String,String> data = new HashMap<>();
                        data.put("Settings", "Initialite_Chat");
                        analytics.trackEvent("MRA_Start_MyRewards_Settings", data);
                        ChatHeadActions chatActions = ChatHeadActions.getInstance();
                        if (chatActions.chatIntent != null) {
                            try {
                                chatActions.chatIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // the pending intent is no longer valid; nothing to open
                            }
                        }
                        break;
                    case "AMenuOp" :
                        // Opens the transaction summary screen with no extras.
                        Intent intent = new Intent(context, VOPTransactionSummaryActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        // A single Calendar is moved step by step. It starts at now, which gives today; adding one
        // day gives tomorrow; subtracting one year then gives a date one year before tomorrow.
        // lastYear and tomorrow are the span passed to the calendar's init below.
        Calendar nextYear = Calendar.getInstance();
        Date today = nextYear.getTime();
        nextYear.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = nextYear.getTime();
        nextYear.add(Calendar.YEAR, -1);
        Date lastYear = nextYear.getTime();
        List<Date> dates = new ArrayList<>(2);
        // The labels and the calendar's initial selection come from the "dates" argument when it
        // is present. Otherwise both fall back to the seven days ending today: the date seven days
        // back is from and today is to.
        if (mArguments != null) {
            if (mArguments.getSerializable("dates") != null) {
                // This is an unchecked cast. Entries 0 and 1 are taken as the range ends, so the
                // stored list must hold at least two dates.
                dates = (List<Date>) mArguments.getSerializable("dates");
                Date from = dates.get(0);
                Date to = dates.get(1);
                mFromDayTextView.setText(dayFormat.format(from));
                mFromMonthTextView.setText(monthFormat.format(from));
                mToDayTextView.setText(dayFormat.format(to));
                mToMonthTextView.setText(monthFormat.format(to));
            }
            else {
                Calendar lastWeekCal = Calendar.getInstance();
                lastWeekCal.add(Calendar.DAY_OF_MONTH, -7);
                Date lastWeek = lastWeekCal.getTime();

                dates.add(lastWeek);
                dates.add(today);

                mFromDayTextView.setText(dayFormat.format(lastWeek));
                mFromMonthTextView.setText(monthFormat.format(lastWeek));

                mToDayTextView.setText(dayFormat.format(today));
                mToMonthTextView.setText(monthFormat.format(today));
            }
        }
        else {
            // Same seven-day default as above, for a fragment created without an arguments bundle.
            Calendar lastWeekCal = Calendar.getInstance();
            lastWeekCal.add(Calendar.DAY_OF_MONTH, -7);
            Date lastWeek = lastWeekCal.getTime();

            dates.add(lastWeek);
            dates.add(today);

            mFromDayTextView.setText(dayFormat.format(lastWeek));
            mFromMonthTextView.setText(monthFormat.format(lastWeek));

            mToDayTextView.setText(dayFormat.format(today));
            mToMonthTextView.setText(monthFormat.format(today));
        }
        // RANGE mode lets the user mark a span with two taps; withSelectedDates preselects the
        // from/to pair computed above.
        CalendarPickerView.FluentInitializer selectedDates = mCalendarPickerView.init(lastYear, tomorrow)
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        selectedDates.withSelectedDates(dates);
        mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override public void onDateSelected(Date date) {
                // The labels follow the calendar's current selection: the first entry is shown as
                // from and the last as to. With a single selected day, size - 1 is 0, so both
                // labels show that same day.
                List<Date> newDatesSelected = mCalendarPickerView.getSelectedDates();
                int size = newDatesSelected.size();
                mFromDayTextView.setText(dayFormat.format(newDatesSelected.get(0)));
                mFromMonthTextView.setText(monthFormat.format(newDatesSelected.get(0)));
                mToDayTextView.setText(dayFormat.format(newDatesSelected.get(size - 1)));
                mToMonthTextView.setText(monthFormat.format(newDatesSelected.get(size - 1)));
            }

            @Override public void onDateUnselected(Date date) {
            }
        });
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // No title bar, so the inflated layout has the whole window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override public void onStart() {
        super.onStart();
        // Stretches the dialog window to full screen with a transparent background, so only the
        // layout's own drawing shows. Both the dialog and its window are null-checked before use.
        Dialog dialog = mDialog;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The listener is set in onStart, so each start replaces it. It builds a new list holding
        // only the first and last selected dates, hands it to the host's onDatesSelected, and only
        // then calls dismissInternal(false).
        mCheckIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                List<Date> selectedDates = mCalendarPickerView.getSelectedDates();
                int size = selectedDates.size();
                Date from = selectedDates.get(0);
                Date to = selectedDates.get(size - 1);
                List<Date> dates = new ArrayList<Date>();
                dates.add(from);
                dates.add(to);
                DateSelectListener listener = (DateSelectListener) VOPDateSelectFragment.this.getActivity();
                listener.onDatesSelected(dates);
                dismissInternal(false);
            }
        });
    }

    /**
     * Must be implemented by the host activity. The back arrow calls onBack and the check icon
     * calls onDatesSelected, and each is followed by dismissInternal(false).
     */
    public interface DateSelectListener {
        void onDatesSelected(List<Date> dates);

        void onBack();
    }
}
