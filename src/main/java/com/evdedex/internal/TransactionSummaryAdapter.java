/*
 * Feeds a RecyclerView of transaction history in which each item is a date header, a transaction
 * row, or a null placeholder shown as a loading row. The constructor picks a display date format
 * from the device language and attaches a scroll listener that asks loadMoreListener for more data
 * near the end of the list; loading ends once the list reports more items than before. Tapping a
 * transaction row stores that purchase in the AppSession singleton and opens the detail activity
 * with the session id and purchase id.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordevo.visaonepocket.transactiondetail.VOPTransactionDetailActivity;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class TransactionSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public List<SummaryItem> items;
    public List<Purchase> transactions;

    String sessionId;
    private RecyclerView recyclerView;
    int visibleThreshold = 2;
    /**
     * Starts true, so no page is requested until the item count first exceeds previousTotal; it is
     * set true again on each request.
     */
    public boolean loading = true;
    /**
     * Refreshed on every scroll; previousTotal remembers the item count when the last page
     * arrived.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem, previousTotal = 0;
    private final int loadThreshold = 2;
    public LoadMoreListener loadMoreListener;
    private SimpleDateFormat displayDateFormat;
    /**
     * Section dates arrive as text in this pattern; the English locale keeps parsing independent
     * of the device language.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public TransactionSummaryAdapter(Context context, List<Purchase> transactions, List<SummaryItem> items, String sessionId,
            RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        this.sessionId = sessionId;
        this.recyclerView = recyclerView;
        this.transactions = transactions;


        Locale locale;
        // getLocales exists from API 24; older devices read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = this.context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = this.context.getResources().getConfiguration().locale;
        }
        // Any Spanish device language gets Spanish (Colombia) symbols with custom month
        // abbreviations and weekday names plus day-before-month order; every other language gets
        // US English with month before day.
        if (locale.getLanguage().equals(new Locale("es").getLanguage())) {
            Locale esco = new Locale("es", "co");
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(esco);
            String esShortMonths[] = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
            symbols.setShortMonths(esShortMonths);
            // Weekday names are indexed by Calendar day numbers, Sunday at 1 through Saturday at
            // 7, so the first entry is never used.
            String[] spanishWeekdays = {"Sábado", "Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
            symbols.setWeekdays(spanishWeekdays);
            this.displayDateFormat = new SimpleDateFormat("EEEE, dd MMM, yyyy", symbols);
        } else {
            this.displayDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.US);
        }


        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // An item count that has grown past the last recorded total means the
                    // requested page arrived, so loading ends.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 20 items, 8 on screen and the first visible at 10 give 20 - 8 = 12 <=
                // 10 + 2, so a page is requested; with the first visible at 9 it is not.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (loadMoreListener != null) {
                        // loading is set only when a listener exists, so without one the check
                        // repeats on every scroll event.
                        loading = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final int viewType = getItemViewType(position);

        if (viewType == 0) { // date section
            final DateSectionItem sectionItem = (DateSectionItem) items.get(position);
            final DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;

            // A date that fails to parse leaves the current date in place, so the header shows
            // today.
            Date date = new Date();
            try {
                date = isoDateFormat.parse(sectionItem.date);
            } catch (ParseException e) {
            }

            // In Spanish a Monday the fifth of January reads "Lunes, 05 Ene, " followed by the
            // year; in English it reads "Monday, Jan 05, " followed by the year.
            dateViewHolder.dateText.setText(displayDateFormat.format(date));

        } else if (viewType == 1) { // transaction
            final TransactionItem item = (TransactionItem) items.get(position);
            final Purchase purchase = item.transaction;
            final TransactionViewHolder transactionViewHolder = (TransactionViewHolder) viewHolder;

            transactionViewHolder.merchantText.setText(item.transaction.merchant.name);
            transactionViewHolder.idText.setText(String.format(context.getString(Resources2.string.vop_transaction_id), purchase.purchaseId));



            // Any other status leaves the status text and colour as they were.
            switch (purchase.purchaseStatus) {
                case "2": // accepted
                    transactionViewHolder.statusText.setText(context.getString(Resources2.string.vop_approved));
                    transactionViewHolder.statusText.setTextColor(ColorResources.getColor(context, Resources2.color.vop_approved_color));
                    break;
                case "3": // declined
                    transactionViewHolder.statusText.setText(context.getString(Resources2.string.vop_declined));
                    transactionViewHolder.statusText.setTextColor(ColorResources.getColor(context, Resources2.color.vop_declined_color));
                    break;
                case "4": // rejected
                    transactionViewHolder.statusText.setText(context.getString(Resources2.string.vop_rejected));
                    transactionViewHolder.statusText.setTextColor(ColorResources.getColor(context, Resources2.color.vop_declined_color));
                    break;
                default:
                    break;
            }

            // Each payment entry is a map; category "1" fills the amount view and "2" fills the
            // points view, and each view is made visible when such an entry is present.
            if (purchase.paymentTypes != null) {
                for (HashMap<String, String> paymentType : purchase.paymentTypes) {
                    if (paymentType.get("paymentCategory").equals("1")) { //1 for amounts
                        transactionViewHolder.amountText.setVisibility(View.VISIBLE);

                        // The value string is parsed as a double, wrapped in BigDecimal and
                        // formatted with the purchase's currency code.
                        BigDecimal amount = new BigDecimal(Double.valueOf(paymentType.get("value")));
                        transactionViewHolder.amountText.setText(AmountFormatter.format(amount, purchase.currencyIso, true));
                    }
                    if (paymentType.get("paymentCategory").equals("2")) { //2 for reward points
                        transactionViewHolder.pointsText.setVisibility(View.VISIBLE);
                        // The points string must parse as an int. Whatever grouping separator the
                        // formatter emits, Spanish output shows dots and English output commas, so
                        // "1,500" becomes "1.500" in Spanish; other languages keep the formatter's
                        // output.
                        if (Locale.getDefault().getLanguage().contains("es")) {
                            String value = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(paymentType.get("points")));
                            transactionViewHolder.pointsText.setText(context.getText(Resources2.string.vop_points) + " " + value.replace(",", "."));
                        } else if (Locale.getDefault().getLanguage().contains("en")) {
                            String value = AmountFormatter.format(Locale.getDefault(), Integer.parseInt(paymentType.get("points")));
                            transactionViewHolder.pointsText.setText(context.getText(Resources2.string.vop_points) + " " + value.replace(".", ","));
                        } else {
                            transactionViewHolder.pointsText.setText(context.getText(Resources2.string.vop_points) + " " + AmountFormatter.format(Locale.getDefault(), Integer.parseInt(paymentType.get("points"))));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Non-null items choose their own type: date sections 0, transactions 1.
        final SummaryItem item = items.get(position);
        if (item != null) {
            return item.getViewType();
        } else {
            return 2; // loading row
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final RecyclerView.ViewHolder viewHolder;
        // Types 1 and 0 get their own layouts; every other type, including 2 for null entries,
        // gets the progress layout.
        if (viewType == 1) {
            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(Resources2.layout.vop_transaction_summary_section_layout, parent, false);
            viewHolder = new TransactionViewHolder(view);
            // The listener is attached once per created holder and reads the adapter position at
            // click time, so it follows the row through rebinding.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final int viewHolderPosition = viewHolder.getAdapterPosition();

                    final AnalyticsTracker tracker = new AnalyticsTracker(context);
                    // A screen view is tracked before the detail screen opens.
                    tracker.trackScreen(context, "Transaction_Detail_Summary");

                    TransactionItem clickedItemModel = (TransactionItem) items.get(viewHolderPosition);
                    AppSession session = AppSession.getInstance();
                    // The tapped purchase is handed over through the session singleton, while the
                    // intent carries only the session id and purchase id.
                    session.secondaryCard = clickedItemModel.transaction;
                    Intent mIntent = new Intent(context, VOPTransactionDetailActivity.class);
                    mIntent.putExtra("SESSION_ID", sessionId);
                    mIntent.putExtra("item", clickedItemModel.transaction.purchaseId);
                    context.startActivity(mIntent);
                }
            });
        } else if (viewType == 0) {
            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(Resources2.layout.vop_transaction_summary_row_layout, parent, false);
            viewHolder = new DateViewHolder(view);
        } else {
            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(Resources2.layout.vop_transaction_summary_progress_layout, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}
