/*
 * Header row holding a date string in yyyy-MM-dd form, view type 0.
 */
package com.evdedex.internal;

public final class DateSectionItem extends SummaryItem {

    public String date;

    @Override
    public final int getViewType() {
        return 0;
    }

}
