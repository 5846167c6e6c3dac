/*
 * Unread indicator row whose text takes the unread indicator theme color when theme colors exist;
 * its accessibility label is the shown text.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

public class UnreadIndicatorViewHolder extends TextViewHolder {

    private static final String TAG = "cuk";

    public UnreadIndicatorViewHolder(View itemView) {
        super(itemView);

        // Apply theme colors
        HashMap<Marker2.MarkerType, String> themeColorsMap = KeyValueCache.getInstance().keyValuesMap;

        if (!themeColorsMap.isEmpty()) {
            ColorStyler cs = new ColorStyler(adapterNotifier);
            cs.setTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.UNREAD_INDICATOR_BUBBLE_TEXT_COLOR));
        }
    }

    @Override
    public final void restoreState(Bundle state, ChatMessage message) {
        super.restoreState(state, message);

        // Get the saved state
        String text = state.getString("EXTRA_MESSAGE_TEXT", null);

        // Null or empty saved text leaves the current text in place.
        if (!TextUtils.isEmpty(text)) {
            setTextWithLinks(text);
        }

        // Runs even without saved text, so the label matches whatever text is now shown.
        updateDescription();
    }

    @Override
    public final void updateDescription() {
        setAccessibilityDescription(messageTextView.getText().toString());
    }
}
