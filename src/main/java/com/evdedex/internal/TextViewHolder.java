/*
 * Abstract row holder that redeclares updateDescription abstract, so each concrete text row must
 * supply its own.
 */
package com.evdedex.internal;

import android.view.View;

/**
 * Base of the rows that show one line of text (system messages, separators, unread indicator).
 */
public abstract class TextViewHolder extends ChatItemViewHolder {

    public TextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public abstract void updateDescription();
}
