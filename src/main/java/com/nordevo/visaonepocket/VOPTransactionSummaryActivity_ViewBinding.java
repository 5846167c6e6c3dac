/*
 * Binds twenty-six views of the transaction summary screen onto its activity and releases them
 * again. The constructor resolves every id inside the source view through
 * ViewBindingUtils.findViewAsType, receives each as the widget class named in the call, and writes
 * it into the matching field of target. unbind takes the target, clears the stored reference, and
 * sets the same twenty-six fields back to null. Construct it once per inflated layout and unbind
 * at most once; a second unbind throws.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.evdedex.internal.R;
import com.evdedex.internal.ViewBindingUtils;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

/**
 * Implements butterknife's Unbinder, so the bindings can be released through unbind() without
 * knowing the concrete activity type.
 */
public class VOPTransactionSummaryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks the bindings as already released.
   */
  private VOPTransactionSummaryActivity target;

  /**
   * All lookups are scoped to source, so an id also used on other screens, such as
   * empty_view_text, resolves to this layout's own view.
   */
  public VOPTransactionSummaryActivity_ViewBinding(VOPTransactionSummaryActivity target, View source) {
    this.target = target;

    target.mChatHeadContainer = ViewBindingUtils.findViewAsType(source, R.id.transaction_summary_chat_head_container, "field 'mChatHeadContainer'", ChatHeadContainer.class);
    target.mCardImageView = ViewBindingUtils.findViewAsType(source, R.id.card, "field 'mCardImageView'", ImageView.class);
    target.mUpdatedOnDateTextView = ViewBindingUtils.findViewAsType(source, R.id.updated_date, "field 'mUpdatedOnDateTextView'", TextView.class);
    target.mPointsText = ViewBindingUtils.findViewAsType(source, R.id.points_text, "field 'mPointsText'", TextView.class);
    // Three separate lists are bound: recycler_view, handy_card_recycler_view_loader and
    // handy_card_recycler_view. Each is found by its own id and typed as RecyclerView.
    target.mRecyclerView = ViewBindingUtils.findViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerView_loader = ViewBindingUtils.findViewAsType(source, R.id.handy_card_recycler_view_loader, "field 'mRecyclerView_loader'", RecyclerView.class);
    target.mHandyFrameLayout = ViewBindingUtils.findViewAsType(source, R.id.handy_frame_layout, "field 'mHandyFrameLayout'", FrameLayout.class);
    target.mLatestTransactionsLayout = ViewBindingUtils.findViewAsType(source, R.id.latest_transactions_layout, "field 'mLatestTransactionsLayout'", RelativeLayout.class);
    target.mViewAllButton = ViewBindingUtils.findViewAsType(source, R.id.view_all_button, "field 'mViewAllButton'", TextView.class);
    // The field add_credit_card is bound to the id of the same name as a RelativeLayout.
    target.add_credit_card = ViewBindingUtils.findViewAsType(source, R.id.add_credit_card, "field 'add_credit_card'", RelativeLayout.class);
    target.mLatestTransactions = ViewBindingUtils.findViewAsType(source, R.id.latest_transactions, "field 'mLatestTransactions'", TextView.class);
    target.mPointsAmount = ViewBindingUtils.findViewAsType(source, R.id.points_amount, "field 'mPointsAmount'", TextView.class);
    target.mHandyCardSelectionLayout = ViewBindingUtils.findViewAsType(source, R.id.handy_card_selection_layout, "field 'mHandyCardSelectionLayout'", LinearLayout.class);
    target.mHandyCardRecyclerView = ViewBindingUtils.findViewAsType(source, R.id.handy_card_recycler_view, "field 'mHandyCardRecyclerView'", RecyclerView.class);
    target.mVisaCheckoutSelectionLayout = ViewBindingUtils.findViewAsType(source, R.id.visa_checkout_selection_layout, "field 'mVisaCheckoutSelectionLayout'", LinearLayout.class);
    target.mSectionProgressBar = ViewBindingUtils.findViewAsType(source, R.id.section_progress_bar, "field 'mSectionProgressBar'", ProgressBar.class);
    target.mEmptyTransactionView = ViewBindingUtils.findViewAsType(source, R.id.transaction_empty_view, "field 'mEmptyTransactionView'", RelativeLayout.class);
    target.mEmptyViewText = ViewBindingUtils.findViewAsType(source, R.id.empty_view_text, "field 'mEmptyViewText'", TextView.class);
    target.mVCOEmptyViewText = ViewBindingUtils.findViewAsType(source, R.id.vco_empty_view_text, "field 'mVCOEmptyViewText'", TextView.class);
    target.mRedeemPointsNowText = ViewBindingUtils.findViewAsType(source, R.id.redeem_points_now_text, "field 'mRedeemPointsNowText'", TextView.class);
    // The field is named mLeftArrayIcon but points to the vop_left_arrow_icon id. Because the
    // names differ, search by id when tracing this view.
    target.mLeftArrayIcon = ViewBindingUtils.findViewAsType(source, R.id.vop_left_arrow_icon, "field 'mLeftArrayIcon'", ImageView.class);
    target.mCloseIcon = ViewBindingUtils.findViewAsType(source, R.id.close_icon, "field 'mCloseIcon'", ImageView.class);
    target.mQRScanIcon = ViewBindingUtils.findViewAsType(source, R.id.vop_qr_scan_icon, "field 'mQRScanIcon'", ImageView.class);
    target.businessImage = ViewBindingUtils.findViewAsType(source, R.id.business, "field 'businessImage'", ImageView.class);
    target.yourCardText = ViewBindingUtils.findViewAsType(source, R.id.your_card_text, "field 'yourCardText'", TextView.class);
    target.mScanText = ViewBindingUtils.findViewAsType(source, R.id.scan_text, "field 'mScanText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the stored reference be cleared first, while the fields are
    // still reachable through the copy.
    VOPTransactionSummaryActivity target = this.target;
    // Guards against a double release: after the first unbind target is null, and any further call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields the constructor set, in the same order. A field added to the
    // constructor needs a matching null here.
    target.mChatHeadContainer = null;
    target.mCardImageView = null;
    target.mUpdatedOnDateTextView = null;
    target.mPointsText = null;
    target.mRecyclerView = null;
    target.mRecyclerView_loader = null;
    target.mHandyFrameLayout = null;
    target.mLatestTransactionsLayout = null;
    target.mViewAllButton = null;
    target.add_credit_card = null;
    target.mLatestTransactions = null;
    target.mPointsAmount = null;
    target.mHandyCardSelectionLayout = null;
    target.mHandyCardRecyclerView = null;
    target.mVisaCheckoutSelectionLayout = null;
    target.mSectionProgressBar = null;
    target.mEmptyTransactionView = null;
    target.mEmptyViewText = null;
    target.mVCOEmptyViewText = null;
    target.mRedeemPointsNowText = null;
    target.mLeftArrayIcon = null;
    target.mCloseIcon = null;
    target.mQRScanIcon = null;
    target.businessImage = null;
    target.yourCardText = null;
    target.mScanText = null;
  }
}
