/*
 * Connects VOPPayScreenActivity to its layout. The constructor resolves 25 views from source by
 * resource id and assigns them to the activity's package-visible fields. unbind nulls the same 25
 * fields and drops the activity reference. Every lookup in the constructor has a matching line in
 * unbind, so a field added to one list must also be added to the other, or it will either never be
 * set or keep its view after unbinding.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.Resources2;
import com.evdedex.internal.ViewBindingUtils;

public class VOPPayScreenActivity_ViewBinding implements Unbinder {
  private VOPPayScreenActivity target;

  /**
   * Several field names differ from their ids, so search by id when tracing a view.
   * card_view_flipper fills mViewAnimator, points_amount fills mAmountPointsSelected,
   * message_alert fills mAlertMessageTips, points_number_text fills mPointsTextDescrition, and
   * set_points_redeem_text_view fills mPointsRedeem.
   */
  public VOPPayScreenActivity_ViewBinding(VOPPayScreenActivity target, View source) {
    this.target = target;

    target.mProgressBar = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.dot_progress_bar, "field 'mProgressBar'", DotProgressBar.class);
    target.mCloseIcon = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.close_icon, "field 'mCloseIcon'", ImageView.class);
    target.mTapToPayButton = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.tap_to_pay_button, "field 'mTapToPayButton'", ImageView.class);
    target.mInfoIcon = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.info_icon, "field 'mInfoIcon'", ImageView.class);
    target.mCard = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.card, "field 'mCard'", ImageView.class);
    // Unlike every other lookup here, this one passes no class, so mCardInclude receives the view
    // as a plain View.
    target.mCardInclude = ViewBindingUtils.findRequiredView(source, Resources2.id.vop_payment_card_include, "field 'mCardInclude'");
    target.mContentPay = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.content_pay, "field 'mContentPay'", RelativeLayout.class);
    // The field is typed as ViewAnimator, the base class of ViewFlipper, so the view under this id
    // is reached only through ViewAnimator methods.
    target.mViewAnimator = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.card_view_flipper, "field 'mViewAnimator'", ViewAnimator.class);
    target.mSwitchCardButton = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.vop_btn_switch_card, "field 'mSwitchCardButton'", ImageView.class);
    target.titulo = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.titulo, "field 'titulo'", LinearLayout.class);
    // Most text fields use TextViewFont, while mPleasePayTextView2 and mTotalPriceInPoints use
    // plain TextView. The class requested in each lookup must agree with that field's declared
    // type.
    target.mAvailablePointsText = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.available_points, "field 'mAvailablePointsText'", TextViewFont.class);
    target.mUpdatedOnDateTextView = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.updated_on_date, "field 'mUpdatedOnDateTextView'", TextViewFont.class);
    target.mSeekBar = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mUserPoints = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.user_points, "field 'mUserPoints'", TextViewFont.class);
    target.mPleasePayTextView2 = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.please_pay_text_2, "field 'mPleasePayTextView2'", TextView.class);
    target.mTotalPriceInPoints = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.total_price_in_points, "field 'mTotalPriceInPoints'", TextView.class);
    target.mAmountPointsSelected = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.points_amount, "field 'mAmountPointsSelected'", TextViewFont.class);
    target.mCardAmount = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.card_amount, "field 'mCardAmount'", TextViewFont.class);
    target.mAlertMessageTips = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.message_alert, "field 'mAlertMessageTips'", TextViewFont.class);
    target.mConfirmButton = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.confirm_button, "field 'mConfirmButton'", TextViewFont.class);
    target.mPointsText = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.points_text_2, "field 'mPointsText'", TextViewFont.class);
    target.mPointsTextDescrition = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.points_number_text, "field 'mPointsTextDescrition'", TextViewFont.class);
    target.mCardNumerText = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.card_number_text, "field 'mCardNumerText'", TextViewFont.class);
    target.mPointsRedeem = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.set_points_redeem_text_view, "field 'mPointsRedeem'", TextViewFont.class);
    target.mAlertLayout = ViewBindingUtils.findRequiredViewAsType(source, Resources2.id.alert_layout, "field 'mAlertLayout'", RelativeLayout.class);
  }

  /**
   * Clears the bound fields; a second call throws.
   */
  @Override
  public void unbind() {
    VOPPayScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second call stops at the check above
    // instead of running again.
    this.target = null;

    // These 25 assignments mirror the constructor's lookups one for one, and the activity's views
    // are unreachable through these fields after this point.
    target.mProgressBar = null;
    target.mCloseIcon = null;
    target.mTapToPayButton = null;
    target.mInfoIcon = null;
    target.mCard = null;
    target.mCardInclude = null;
    target.mContentPay = null;
    target.mViewAnimator = null;
    target.mSwitchCardButton = null;
    target.titulo = null;
    target.mAvailablePointsText = null;
    target.mUpdatedOnDateTextView = null;
    target.mSeekBar = null;
    target.mUserPoints = null;
    target.mPleasePayTextView2 = null;
    target.mTotalPriceInPoints = null;
    target.mAmountPointsSelected = null;
    target.mCardAmount = null;
    target.mAlertMessageTips = null;
    target.mConfirmButton = null;
    target.mPointsText = null;
    target.mPointsTextDescrition = null;
    target.mCardNumerText = null;
    target.mPointsRedeem = null;
    target.mAlertLayout = null;
  }
}
