/*
 * Shows each suggestion's value as a RecyclerView row and, on a tap, keeps the tapped item as
 * selected and reports it to an ItemClickListener. The owner passes the list in the constructor
 * and swaps it with setItems, which refreshes every row.
 */
package com.evdedex.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter<T extends NameValue> extends RecyclerView.Adapter {

    final ItemClickListener listener;
    List<T> items;
    /**
     * The last clicked item, or the first row once getSelectedItem is called with nothing clicked.
     * setItems does not reset it.
     */
    NameValue selected;

    public interface ItemClickListener {
        void onItemClicked(NameValue selection);
    }


    public static final class AirportViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView airportText;

        public AirportViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.airportText = (TextViewFont) view.findViewById(R.id.airport_text_view);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_airport, parent, false);
        return new AirportViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AirportViewHolder viewHolder = (AirportViewHolder) holder;
        // Rows show the item's value, not its name.
        String airportText = this.items.get(position).getValue();

        viewHolder.airportText.setText(airportText);

        viewHolder.rootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so the click matches the row's
                        // current place even after the list has changed.
                        selected = items.get(viewHolder.getAdapterPosition());
                        listener.onItemClicked(selected);
                    }
                }
        );
    }

    public final NameValue getSelectedItem() {
        // With nothing clicked, the first item becomes the selection. An empty list with no
        // earlier click returns null.
        if (selected == null && this.items.size() != 0) {
            selected = items.get(0);
        }
        return selected;
    }

    public SuggestionAdapter(List<T> options, ItemClickListener listener) {
        this.listener = listener;
        // The given list is kept by reference, and null becomes an empty list.
        this.items = options == null ? new ArrayList() : options;
    }

    public final void setItems(List<T> newItems) {
        if (newItems == null) {
            // Null shows an empty list; the list shown before (a cached result) is left intact.
            this.items = new ArrayList<T>();
        } else {
            this.items = newItems;
        }

        notifyDataSetChanged();
    }
}
