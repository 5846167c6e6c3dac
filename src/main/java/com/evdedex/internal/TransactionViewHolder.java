/*
 * Holds the five text views of one transaction row, looked up once when the holder is created, so
 * the adapter can fill them and show or hide them on each bind without searching the row again.
 */
package com.evdedex.internal;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Transaction row (type 1) of TransactionSummaryAdapter. Amount and points start hidden and are
 * shown for the payment categories the purchase has.
 */
public final class TransactionViewHolder extends RecyclerView.ViewHolder {
    public TextView merchantText;
    public TextView idText;
    public TextView statusText;
    public TextView amountText;
    public TextView pointsText;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the row layout lacks, which would leave that field
        // null.
        merchantText = (TextView) itemView.findViewById(R.id.vop_summary_merchant_text);
        idText = (TextView) itemView.findViewById(R.id.vop_summary_id_text);
        statusText = (TextView) itemView.findViewById(R.id.vop_summary_status_text);
        amountText = (TextView) itemView.findViewById(R.id.vop_summary_amount_text);
        pointsText = (TextView) itemView.findViewById(R.id.vop_summary_points_text);
    }
}
