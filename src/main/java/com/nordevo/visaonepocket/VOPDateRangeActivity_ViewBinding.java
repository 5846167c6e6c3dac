/*
 * Binds twelve fields of VOPDateRangeActivity to views under a source view and nulls them again in
 * unbind. ButterKnife.bind in the activity's onCreate finds this class by its name, and the
 * activity touches its bound fields only after that call. The held target reference marks the
 * binding as live, so unbind works once.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evdedex.internal.R;
import butterknife.internal.Utils;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

public class VOPDateRangeActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; null after unbind, which makes a second unbind throw.
     */
    private VOPDateRangeActivity target;

    /**
     * Each lookup fails at once if the id is missing or the view has another class, so onCreate
     * never sees a null bound view; the quoted string names the field in that failure message.
     */
    public VOPDateRangeActivity_ViewBinding(VOPDateRangeActivity target, View source) {
        this.target = target;
        target.mChatHeadContainer = Utils.findRequiredViewAsType(source, R.id.date_range_chat_head_container, "field 'mChatHeadContainer'", ChatHeadContainer.class);
        target.mSelectTimePeriodTextView = Utils.findRequiredViewAsType(source, R.id.select_time_period, "field 'mSelectTimePeriodTextView'", TextView.class);
        target.mSelectYourDateTextView = Utils.findRequiredViewAsType(source, R.id.select_your_date_text, "field 'mSelectYourDateTextView'", TextView.class);
        target.mTimePeriodTextView = Utils.findRequiredViewAsType(source, R.id.time_filter_text, "field 'mTimePeriodTextView'", TextView.class);
        target.mSelectDateRangeTextView = Utils.findRequiredViewAsType(source, R.id.select_date_range_text, "field 'mSelectDateRangeTextView'", TextView.class);
        target.mDateTextView = Utils.findRequiredViewAsType(source, R.id.date_text_view, "field 'mDateTextView'", TextView.class);
        target.mThisMonthRadioButton = Utils.findRequiredViewAsType(source, R.id.this_month_radio_button, "field 'mThisMonthRadioButton'", RadioButton.class);
        target.mPreviousMonthRadioButton = Utils.findRequiredViewAsType(source, R.id.previous_month_radio_button, "field 'mPreviousMonthRadioButton'", RadioButton.class);
        target.mDateRangeRadioButton = Utils.findRequiredViewAsType(source, R.id.date_range_radio_button, "field 'mDateRangeRadioButton'", RadioButton.class);
        target.mSelectDateRangeLayout = Utils.findRequiredViewAsType(source, R.id.select_date_range_layout, "field 'mSelectDateRangeLayout'", RelativeLayout.class);
        target.mBackArrow = Utils.findRequiredViewAsType(source, R.id.back_arrow, "field 'mBackArrow'", ImageView.class);
        target.mCheckIcon = Utils.findRequiredViewAsType(source, R.id.check_icon, "field 'mCheckIcon'", ImageView.class);
    }

    /**
     * The target is read and cleared before the fields, so a repeated call throws
     * IllegalStateException; afterwards the activity keeps no references to these views.
     */
    public void unbind() {
        VOPDateRangeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mChatHeadContainer = null;
        target.mSelectTimePeriodTextView = null;
        target.mSelectYourDateTextView = null;
        target.mTimePeriodTextView = null;
        target.mSelectDateRangeTextView = null;
        target.mDateTextView = null;
        target.mThisMonthRadioButton = null;
        target.mPreviousMonthRadioButton = null;
        target.mDateRangeRadioButton = null;
        target.mSelectDateRangeLayout = null;
        target.mBackArrow = null;
        target.mCheckIcon = null;
    }
}
