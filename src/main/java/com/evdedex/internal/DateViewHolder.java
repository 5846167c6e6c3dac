/*
 * Looks up the header's date TextView once at creation, so binding a row only sets its text.
 */
package com.evdedex.internal;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Date header row (type 0) of TransactionSummaryAdapter.
 */
public final class DateViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;

    public DateViewHolder(View itemView) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.vop_summary_date_text);
    }
}
