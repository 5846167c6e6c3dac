/*
 * Copies references to the payment screen's views into the activity's fields, and later clears
 * them. The constructor looks up each resource id inside the given source view through
 * ViewBindingUtils.findViewAsType, gets it back typed as the requested widget class, and stores it
 * on the target. unbind drops the target and sets every one of those fields to null, so the
 * activity no longer holds the views. The binding is one-shot: construct it once and unbind it at
 * most once.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;

import com.evdedex.internal.R;
import com.evdedex.internal.ViewBindingUtils;

/**
 * Implements butterknife's Unbinder, so whoever holds this object can release the bindings through
 * the common unbind() call.
 */
public class VOPPaymentActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It stays non-null from construction until unbind, and
   * null afterwards marks the bindings as cleared.
   */
  private VOPPaymentActivity target;

  /**
   * Every lookup searches the source hierarchy, so source must already contain all of these ids.
   * Each call also passes a quoted label naming the field it fills.
   */
  public VOPPaymentActivity_ViewBinding(VOPPaymentActivity target, View source) {
    this.target = target;

    target.mCardLinearLayout = ViewBindingUtils.findViewAsType(source, R.id.payment_card_main_layout, "field 'mCardLinearLayout'", LinearLayout.class);
    target.mPaywavePaymentIconImageView = ViewBindingUtils.findViewAsType(source, R.id.paywave_payment_icon, "field 'mPaywavePaymentIconImageView'", ImageView.class);
    target.mInfoIcon = ViewBindingUtils.findViewAsType(source, R.id.info_icon, "field 'mInfoIcon'", ImageView.class);
    target.mTransactionOkayLayout = ViewBindingUtils.findViewAsType(source, R.id.transaction_okay_layout, "field 'mTransactionOkayLayout'", RelativeLayout.class);
    target.mTextPointsTotal = ViewBindingUtils.findViewAsType(source, R.id.points_total_text, "field 'mTextPointsTotal'", TextView.class);
    target.mTextUsTotal = ViewBindingUtils.findViewAsType(source, R.id.us_total_text, "field 'mTextUsTotal'", TextView.class);
    target.mTotalPoints = ViewBindingUtils.findViewAsType(source, R.id.total_points, "field 'mTotalPoints'", LinearLayout.class);
    target.mTotalCard = ViewBindingUtils.findViewAsType(source, R.id.total_card, "field 'mTotalCard'", LinearLayout.class);
    target.mYouPaidTextView = ViewBindingUtils.findViewAsType(source, R.id.you_paid_text, "field 'mYouPaidTextView'", TextView.class);
    target.mYouPaidAmountCard = ViewBindingUtils.findViewAsType(source, R.id.you_paid_amount_card, "field 'mYouPaidAmountCard'", TextView.class);
    target.mMore = ViewBindingUtils.findViewAsType(source, R.id.more, "field 'mMore'", TextView.class);
    target.mYouPaidAmountPoints = ViewBindingUtils.findViewAsType(source, R.id.you_paid_amount_points, "field 'mYouPaidAmountPoints'", TextView.class);
    target.mTransactionDeclinedLayout = ViewBindingUtils.findViewAsType(source, R.id.transaction_declined_layout, "field 'mTransactionDeclinedLayout'", RelativeLayout.class);
    target.mTransactionDeclinedTextView = ViewBindingUtils.findViewAsType(source, R.id.transaction_declined_text, "field 'mTransactionDeclinedTextView'", TextView.class);
    target.mTransactionDeclinedBodyTextView = ViewBindingUtils.findViewAsType(source, R.id.transaction_declined_text_body, "field 'mTransactionDeclinedBodyTextView'", TextView.class);
    target.mErrorCodeTextView = ViewBindingUtils.findViewAsType(source, R.id.error_code_text, "field 'mErrorCodeTextView'", TextView.class);
    target.mErrorCodeContentTextView = ViewBindingUtils.findViewAsType(source, R.id.error_code_content, "field 'mErrorCodeContentTextView'", TextView.class);
    target.mReferenceIdTextView = ViewBindingUtils.findViewAsType(source, R.id.reference_id_text, "field 'mReferenceIdTextView'", TextView.class);
    target.mReferenceIdContentTextView = ViewBindingUtils.findViewAsType(source, R.id.reference_id_content, "field 'mReferenceIdContentTextView'", TextView.class);
    target.mTransactionDetailsButton = ViewBindingUtils.findViewAsType(source, R.id.transaction_details_button, "field 'mTransactionDetailsButton'", TextView.class);
    target.mTryAgainButton = ViewBindingUtils.findViewAsType(source, R.id.try_again_button, "field 'mTryAgainButton'", TextView.class);
    target.mSwitchCardButton = ViewBindingUtils.findViewAsType(source, R.id.vop_btn_switch_card, "field 'mSwitchCardButton'", ImageView.class);
    // The card flipper is bound with the ViewAnimator type, which matches the field's declared
    // class.
    target.mViewAnimator = ViewBindingUtils.findViewAsType(source, R.id.card_view_flipper, "field 'mViewAnimator'", ViewAnimator.class);
    target.titulo = ViewBindingUtils.findViewAsType(source, R.id.titulo, "field 'titulo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Working on a local copy lets this.target be cleared before the fields are, so the guard
    // below already sees null if unbind is entered again.
    VOPPaymentActivity target = this.target;
    // A second call throws instead of doing nothing, so a double unbind shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the 24 fields the constructor set, in the same order. A field added above
    // needs a matching null here.
    target.mCardLinearLayout = null;
    target.mPaywavePaymentIconImageView = null;
    target.mInfoIcon = null;
    target.mTransactionOkayLayout = null;
    target.mTextPointsTotal = null;
    target.mTextUsTotal = null;
    target.mTotalPoints = null;
    target.mTotalCard = null;
    target.mYouPaidTextView = null;
    target.mYouPaidAmountCard = null;
    target.mMore = null;
    target.mYouPaidAmountPoints = null;
    target.mTransactionDeclinedLayout = null;
    target.mTransactionDeclinedTextView = null;
    target.mTransactionDeclinedBodyTextView = null;
    target.mErrorCodeTextView = null;
    target.mErrorCodeContentTextView = null;
    target.mReferenceIdTextView = null;
    target.mReferenceIdContentTextView = null;
    target.mTransactionDetailsButton = null;
    target.mTryAgainButton = null;
    target.mSwitchCardButton = null;
    target.mViewAnimator = null;
    target.titulo = null;
  }
}
