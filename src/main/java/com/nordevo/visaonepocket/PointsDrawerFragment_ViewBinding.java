/*
 * Binds fifteen view fields of a PointsDrawerFragment to views found under a root view, and clears
 * them again. The constructor fills every field at once, and unbind nulls the same fields. The
 * held fragment reference marks whether bindings are live, so unbind works once per binding.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.appcompat.widget.AppCompatSeekBar;
import com.evdedex.internal.R;
import butterknife.internal.Utils;

public class PointsDrawerFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment; it is set to null by unbind, and that null is what makes a second unbind
     * throw.
     */
    private PointsDrawerFragment fragment;

    /**
     * Each lookup uses Utils.findRequiredViewAsType, which fails at once if the id is missing from
     * the view tree or the view is not of the given class, so the fragment never ends up with a
     * null field after construction; the quoted string names the field in that failure message.
     */
    public PointsDrawerFragment_ViewBinding(PointsDrawerFragment fragment, View view) {
        this.fragment = fragment;
        fragment.mTextView = Utils.findRequiredViewAsType(view, R.id.textView, "field 'mTextView'", TextView.class);
        fragment.mPointsTotalTextView = Utils.findRequiredViewAsType(view, R.id.points_total, "field 'mPointsTotalTextView'", TextView.class);
        fragment.mUpdatedOnDateTextView = Utils.findRequiredViewAsType(view, R.id.updated_on_date, "field 'mUpdatedOnDateTextView'", TextView.class);
        fragment.mPointsToRedeemBigTextView = Utils.findRequiredViewAsType(view, R.id.points_to_redeem_big, "field 'mPointsToRedeemBigTextView'", TextView.class);
        fragment.mSetPointsRedeemTextView = Utils.findRequiredViewAsType(view, R.id.set_points_redeem_text_view, "field 'mSetPointsRedeemTextView'", TextView.class);
        // The seek bar must be an AppCompatSeekBar, and the points field an EditText, or this
        // lookup fails.
        fragment.mSeekBar = Utils.findRequiredViewAsType(view, R.id.seek_bar, "field 'mSeekBar'", AppCompatSeekBar.class);
        fragment.mEnterPointsText = Utils.findRequiredViewAsType(view, R.id.enter_points_text, "field 'mEnterPointsText'", TextView.class);
        fragment.mPointsEditText = Utils.findRequiredViewAsType(view, R.id.points_edit_text, "field 'mPointsEditText'", EditText.class);
        fragment.mMoneyPointsText = Utils.findRequiredViewAsType(view, R.id.money_points_text, "field 'mMoneyPointsText'", TextView.class);
        fragment.mMoneyPointsAmountText = Utils.findRequiredViewAsType(view, R.id.money_points_amount, "field 'mMoneyPointsAmountText'", TextView.class);
        fragment.mTotalPaid = Utils.findRequiredViewAsType(view, R.id.total_paid, "field 'mTotalPaid'", TextView.class);
        fragment.mTotalPaidAmount = Utils.findRequiredViewAsType(view, R.id.total_paid_amount, "field 'mTotalPaidAmount'", TextView.class);
        fragment.mCardNumberText = Utils.findRequiredViewAsType(view, R.id.card_number_text, "field 'mCardNumberText'", TextView.class);
        fragment.mCardAmount = Utils.findRequiredViewAsType(view, R.id.card_amount, "field 'mCardAmount'", TextView.class);
        fragment.mConfirmButton = Utils.findRequiredViewAsType(view, R.id.confirm_button, "field 'mConfirmButton'", TextView.class);
    }

    /**
     * The reference is read and cleared before the fields are, so a repeated call throws
     * IllegalStateException instead of quietly nulling again; afterwards the fragment keeps no
     * references to the views.
     */
    public void unbind() {
        PointsDrawerFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        fragment.mTextView = null;
        fragment.mPointsTotalTextView = null;
        fragment.mUpdatedOnDateTextView = null;
        fragment.mPointsToRedeemBigTextView = null;
        fragment.mSetPointsRedeemTextView = null;
        fragment.mSeekBar = null;
        fragment.mEnterPointsText = null;
        fragment.mPointsEditText = null;
        fragment.mMoneyPointsText = null;
        fragment.mMoneyPointsAmountText = null;
        fragment.mTotalPaid = null;
        fragment.mTotalPaidAmount = null;
        fragment.mCardNumberText = null;
        fragment.mCardAmount = null;
        fragment.mConfirmButton = null;
    }
}
