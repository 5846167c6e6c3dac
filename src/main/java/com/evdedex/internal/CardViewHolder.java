/*
 * Looks up the four views of a card row once, when the row is created, so binding only sets them.
 */
package com.evdedex.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of CardListAdapter: brand image, masked number and the default / selected badges.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {
    public ImageView cardImage;
    public TextView cardNumber;
    public View defaultBadge;
    public View selectedBadge;

    public CardViewHolder(View itemView) {
        super(itemView);
        // The casts throw if the layout uses other view types, and findViewById gives null for a
        // missing id.
        cardImage = (ImageView) itemView.findViewById(R.id.vop_card_row_image);
        cardNumber = (TextView) itemView.findViewById(R.id.vop_card_row_number);
        defaultBadge = itemView.findViewById(R.id.vop_card_row_default_badge);
        selectedBadge = itemView.findViewById(R.id.vop_card_row_selected_badge);
    }
}
