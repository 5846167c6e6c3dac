/*
 * Assigns each bound field of VOPTransactionDetailActivity from views found under a root view,
 * connects the summary button to goToSummary, and clears those references on unbind. The
 * constructor uses ButterKnife's required-view helpers, which throw when an id is missing or its
 * view has another type, so layout ids and field types must match. Only the summary button gets a
 * listener. Its view is kept in a field so unbind can detach the listener after the activity's
 * fields are nulled. An instance can be unbound once, and a second call throws.
 */
package com.nordevo.visaonepocket.transactiondetail;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evdedex.internal.R;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VOPTransactionDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private VOPTransactionDetailActivity target;

  /**
   * Kept apart from target.mBtnSummary because unbind nulls the activity's fields and still needs
   * this view to remove the click listener.
   */
  private View summaryButtonView;

  /**
   * Each lookup passes a description naming the field, and that text appears in the exception when
   * the view is missing or mistyped.
   */
  public VOPTransactionDetailActivity_ViewBinding(final VOPTransactionDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_progress_bar, "field 'mProgressbar'", RelativeLayout.class);
    target.mBtnBackToolbar = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_toolbar_btn_back, "field 'mBtnBackToolbar'", FrameLayout.class);
    target.mTvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_toolbar_tv_title, "field 'mTvTitleToolbar'", TextView.class);
    target.mIvStatus = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_status_box_iv_status, "field 'mIvStatus'", ImageView.class);
    target.mTvStatus = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_status_box_tv_status, "field 'mTvStatus'", TextView.class);
    target.mTvStatusTransactionId = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_status_box_tv_transaction_id, "field 'mTvStatusTransactionId'", TextView.class);
    target.mTvStatusTransactionDay = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_status_box_tv_transaction_day, "field 'mTvStatusTransactionDay'", TextView.class);
    target.mTvStatusTransactionTime = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_status_box_tv_transaction_time, "field 'mTvStatusTransactionTime'", TextView.class);
    target.mTvTitleRedeem = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_redeem, "field 'mTvTitleRedeem'", TextView.class);
    target.mBtnRedeem = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_btn_redeem, "field 'mBtnRedeem'", Button.class);
    target.mTvTitleMerchantInfo = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_merchant_info, "field 'mTvTitleMerchantInfo'", TextView.class);
    target.mTvMerchantName = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_merchant_name, "field 'mTvMerchantName'", TextView.class);
    target.mTvMerchantNit = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_merchant_nit, "field 'mTvMerchantNit'", TextView.class);
    target.mTvTitleUserInfo = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_user_info, "field 'mTvTitleUserInfo'", TextView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvUserIdAbbr = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_user_id_abbr, "field 'mTvUserIdAbbr'", TextView.class);
    target.mTvUserIdNumber = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_user_id_number, "field 'mTvUserIdNumber'", TextView.class);
    target.mTvTitlePayment = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_payment, "field 'mTvTitlePayment'", TextView.class);
    target.mTvCreditCardBrandLast4 = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_credit_card_brand_last_4, "field 'mTvCreditCardBrandLast4'", TextView.class);
    target.mTvCreditCardTotal = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_credit_card_total, "field 'mTvCreditCardTotal'", TextView.class);
    target.mTvTitleTransactionId = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_transaction_id, "field 'mTvTitleTransactionId'", TextView.class);
    target.mTvTransactionId = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_transaction_id, "field 'mTvTransactionId'", TextView.class);
    target.mTvTitleAuthorization = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_authorization, "field 'mTvTitleAuthorization'", TextView.class);
    target.mTvAuthorization = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_authorization, "field 'mTvAuthorization'", TextView.class);
    target.mTvTitlePurchaseSummary = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_purchase_summary, "field 'mTvTitlePurchaseSummary'", TextView.class);
    target.mTvTitleSubtotal = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_subtotal, "field 'mTvTitleSubtotal'", TextView.class);
    target.mTvSubtotal = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_subtotal, "field 'mTvSubtotal'", TextView.class);
    target.mTvTitleFee = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_fee, "field 'mTvTitleFee'", TextView.class);
    target.mTvFee = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_fee, "field 'mTvFee'", TextView.class);
    target.mTvTitleTotal = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_title_total, "field 'mTvTitleTotal'", TextView.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_total, "field 'mTvTotal'", TextView.class);
    target.mPoints = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_point, "field 'mPoints'", TextView.class);
    target.mTvPoints = Utils.findRequiredViewAsType(source, R.id.vop_transaction_detail_tv_point, "field 'mTvPoints'", TextView.class);
    // The summary button is fetched without a type first because one view serves both the field
    // and the click binding. castView then checks that it is a Button before assigning the field.
    view = Utils.findRequiredView(source, R.id.vop_transaction_detail_btn_summary, "field 'mBtnSummary' and method 'goToSummary'");
    target.mBtnSummary = Utils.castView(view, R.id.vop_transaction_detail_btn_summary, "field 'mBtnSummary'", Button.class);
    summaryButtonView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, so a fast double tap reaches goToSummary once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks that the clicked view is a Button before handing it to goToSummary,
        // matching that method's parameter type.
        target.goToSummary(Utils.castParam(clicked, "doClick", 0, "goToSummary", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    VOPTransactionDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressbar = null;
    target.mBtnBackToolbar = null;
    target.mTvTitleToolbar = null;
    target.mIvStatus = null;
    target.mTvStatus = null;
    target.mTvStatusTransactionId = null;
    target.mTvStatusTransactionDay = null;
    target.mTvStatusTransactionTime = null;
    target.mTvTitleRedeem = null;
    target.mBtnRedeem = null;
    target.mTvTitleMerchantInfo = null;
    target.mTvMerchantName = null;
    target.mTvMerchantNit = null;
    target.mTvTitleUserInfo = null;
    target.mTvUserName = null;
    target.mTvUserIdAbbr = null;
    target.mTvUserIdNumber = null;
    target.mTvTitlePayment = null;
    target.mTvCreditCardBrandLast4 = null;
    target.mTvCreditCardTotal = null;
    target.mTvTitleTransactionId = null;
    target.mTvTransactionId = null;
    target.mTvTitleAuthorization = null;
    target.mTvAuthorization = null;
    target.mTvTitlePurchaseSummary = null;
    target.mTvTitleSubtotal = null;
    target.mTvSubtotal = null;
    target.mTvTitleFee = null;
    target.mTvFee = null;
    target.mTvTitleTotal = null;
    target.mTvTotal = null;
    target.mPoints = null;
    target.mTvPoints = null;
    target.mBtnSummary = null;

    // The listener captured target, so removing it stops the button view from keeping the activity
    // reachable after unbinding.
    summaryButtonView.setOnClickListener(null);
    summaryButtonView = null;
  }
}
