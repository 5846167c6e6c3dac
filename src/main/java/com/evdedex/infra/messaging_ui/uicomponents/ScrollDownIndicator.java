/*
 * Badge driven by the list through ChatViewActions: onNewMessagesBelow shows it with a count, and
 * onScrolledToEnd hides it.
 */
package com.evdedex.infra.messaging_ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdedex.internal.ChatViewActions;

/**
 * Badge shown while new messages wait below the visible part of the list; a tap runs the scroll
 * action set by the list.
 */
public class ScrollDownIndicator extends TextView implements ChatViewActions {

    public ScrollDownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNewMessagesBelow(int count) {
        // A count of zero or less shows a plain v instead of a number; a count of 3 shows 3.
        setText(count > 0 ? String.valueOf(count) : "v");
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrolledToEnd() {
        setVisibility(View.GONE);
    }
}
