/*
 * Feeds a RecyclerView with one button per question map. setItems must be called before the list
 * asks for its size, because the count, view types and binding all read the items list directly.
 * Each map supplies a "title" shown on the button and an "event" map handed to itemClickListener
 * when the button is tapped. The last position uses a footer layout but is bound the same way as
 * the other rows.
 */
package com.evdedex.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;

import java.util.ArrayList;
import java.util.HashMap;

public final class QuestionsAdapter extends RecyclerView.Adapter
{
    private ArrayList<HashMap<String, Object>> items;
    public OnItemClickListener itemClickListener;
    private boolean showFooter = false;

    public interface OnItemClickListener
    {
        void onItemClick(HashMap<String, Object> data);
    }

    public QuestionsAdapter()
    {
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    public final void setItems(ArrayList<HashMap<String, Object>> items)
    {
        if (this.items != null && !this.items.isEmpty())
        {
            this.items = null;
        }
        this.items = items;
    }

    @Override
    public final int getItemViewType(final int position)
    {
        // Only the last position is the footer: with 3 items, positions 0 and 1 give type 1 and
        // position 2 gives type 2.
        boolean isFooterPosition = position == items.size() - 1;
        if (isFooterPosition)
        {
            return 2;
        }
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType)
    {
        View view;
        switch (viewType)
        {
            case 1:
                // Inflating with a null parent means the root's layout_ attributes are not applied
                // against the RecyclerView.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.questions_list_item, null);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.question_footer_list_item, null);
                break;
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.questions_list_item, null);
                break;
        }
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        final HashMap<String, Object> recordItem = items.get(position);
        final HashMap event = (HashMap) recordItem.get("event");
        // Every row, the footer included, is looked up by R.id.itemButton, so both layouts need a
        // ButtonFont with that id.
        itemViewHolder.itemButton = (ButtonFont) itemViewHolder.itemView.findViewById(R.id.itemButton);
        itemViewHolder.itemButton.setText((String) recordItem.get("title"));
        itemViewHolder.itemButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                // The listener is read at tap time, so it must be set by then. The tapped row's
                // "event" map is passed, which is null if the map lacks that key.
                itemClickListener.onItemClick(event);
            }
        });
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder
    {
        View rowView;
        ButtonFont itemButton;

        public ItemViewHolder(View view)
        {
            super(view);
            rowView = view;
            itemButton = (ButtonFont) rowView.findViewById(R.id.itemButton);
        }

    }
}
