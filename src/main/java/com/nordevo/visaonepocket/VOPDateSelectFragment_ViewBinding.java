/*
 * Connects VOPDateSelectFragment to its inflated layout. The constructor looks up each view in
 * source by resource id and writes it into the matching package-visible field of the fragment.
 * unbind sets those same ten fields back to null and drops the fragment reference. The ids and
 * fields here must stay in step with the fragment's @BindView annotations, and a field added there
 * but not here stays null.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evdedex.internal.Resources2;
import com.evdedex.internal.ViewBindingUtils;
import com.squareup.timessquare.CalendarPickerView;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

public class VOPDateSelectFragment_ViewBinding implements Unbinder {
  private VOPDateSelectFragment target;

  /**
   * Each lookup gets the resource id, a description string naming the field it fills, and the
   * class the view is returned as. That class has to agree with the field's declared type for the
   * assignment to compile.
   */
  public VOPDateSelectFragment_ViewBinding(VOPDateSelectFragment target, View source) {
    this.target = target;

    target.mChatHeadContainer = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.select_date_chat_head_container, "field 'mChatHeadContainer'", ChatHeadContainer.class);
    target.mCheckIconImageView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.check_icon, "field 'mCheckIconImageView'", ImageView.class);
    target.mCalendarPickerView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.calendar_picker_view, "field 'mCalendarPickerView'", CalendarPickerView.class);
    target.mFromTextTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.from_text, "field 'mFromTextTextView'", TextView.class);
    target.mFromDayTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.from_day, "field 'mFromDayTextView'", TextView.class);
    target.mFromMonthTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.from_month, "field 'mFromMonthTextView'", TextView.class);
    target.mToTextTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.to_text, "field 'mToTextTextView'", TextView.class);
    target.mToDayTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.to_day, "field 'mToDayTextView'", TextView.class);
    target.mToMonthTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.to_month, "field 'mToMonthTextView'", TextView.class);
    target.mBackArrow = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.back_arrow, "field 'mBackArrow'", ImageView.class);
  }

  /**
   * Clears the bound fields; a second call throws.
   */
  @Override
  public void unbind() {
    VOPDateSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated call fail at the check above
    // instead of running again.
    this.target = null;

    target.mChatHeadContainer = null;
    target.mCheckIconImageView = null;
    target.mCalendarPickerView = null;
    target.mFromTextTextView = null;
    target.mFromDayTextView = null;
    target.mFromMonthTextView = null;
    target.mToTextTextView = null;
    target.mToDayTextView = null;
    target.mToMonthTextView = null;
    target.mBackArrow = null;
  }
}
