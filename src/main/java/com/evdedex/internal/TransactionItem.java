/*
 * Summary row wrapping one Purchase, reported to the adapter as type 1.
 */
package com.evdedex.internal;

public final class TransactionItem extends SummaryItem {
    public Purchase transaction;

    @Override
    public final int getViewType() {
        return 1;
    }

}
