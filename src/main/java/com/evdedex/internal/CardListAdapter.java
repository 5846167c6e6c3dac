/*
 * Shows a list of CreditCard3 records as rows, each with artwork picked by franchiseId, the card's
 * bin inserted into a format string resource, and both badges hidden. Binding also records which
 * position holds the default card and keeps every bound holder in a list.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class CardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Appended to on every bind and never cleared here, so a recycled holder appears once for each
     * time it is bound.
     */
    List<RecyclerView.ViewHolder> boundHolders = new ArrayList<RecyclerView.ViewHolder>() {};

    public List<CreditCard3> cards;
    Context context;
    /**
     * Position of the default card; it stays 0 until a row with a true defaultFlag is bound, and
     * if several rows are flagged the last one bound wins.
     */
    int selectedPosition = 0;

    public CardListAdapter(final Context context, final List<CreditCard3> cards) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(Resources2.layout.vop_handy_card_row_layout, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CreditCard3 card = cards.get(position);
        final CardViewHolder cardHolder = (CardViewHolder) holder;

        Drawable drawable;
        // franchiseId "1" to "4" pick specific artwork. Any other value falls back to the discover
        // drawable, and a null franchiseId throws in the string switch.
        switch (card.franchiseId) {
            case "1":
                drawable = ColorResources.getDrawable(context, Resources2.drawable.vop_visa_card);
                break;
            case "2":
                drawable = ColorResources.getDrawable(context, Resources2.drawable.vop_master_add_card);
                break;
            case "3":
                drawable = ColorResources.getDrawable(context, Resources2.drawable.vop_amex_add_card);
                break;
            case "4":
                drawable = ColorResources.getDrawable(context, Resources2.drawable.vop_diners_add_card);
                break;
            default:
                drawable = ColorResources.getDrawable(context, Resources2.drawable.vop_discover_add_card);
                break;
        }
        // A missing drawable hides the image view instead of showing an empty one.
        if (drawable == null) {
            cardHolder.cardImage.setVisibility(View.GONE);
        } else {
            cardHolder.cardImage.setImageDrawable(drawable);
        }

        cardHolder.cardNumber.setText(String.format(context.getString(Resources2.string.vop_card_number_format), card.bin));

        cardHolder.defaultBadge.setVisibility(View.GONE);
        cardHolder.selectedBadge.setVisibility(View.GONE);

        // parseBoolean is true only for "true" in any letter case, so null, "1" or "yes" leave
        // selectedPosition unchanged.
        if (Boolean.parseBoolean(card.defaultFlag)) {
            selectedPosition = position;
        }

        // The number text is dimmed to 70 percent opacity on every row.
        cardHolder.cardNumber.setAlpha(.7f);

        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
            }
        });

        boundHolders.add(cardHolder);
    }

    @Override
    public final int getItemCount() {
        return cards.size();
    }
}
