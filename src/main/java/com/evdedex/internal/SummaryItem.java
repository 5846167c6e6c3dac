/*
 * Base for summary list rows; getViewType selects the adapter's row layout.
 */
package com.evdedex.internal;

public abstract class SummaryItem {
    public abstract int getViewType();
}
