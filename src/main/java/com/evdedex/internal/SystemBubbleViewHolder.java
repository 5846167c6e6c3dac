/*
 * System bubble row. When theme colors exist, its text takes the theme's system bubble text color.
 * It is labeled with its text and keeps a server sequence, which is either set directly or
 * restored from a bundle.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

public class SystemBubbleViewHolder extends TextViewHolder {

    private static final String TAG = "cui";

    protected long serverSequence;

    public SystemBubbleViewHolder(View itemView) {
        super(itemView);

        // Apply theme colors
        HashMap<Marker2.MarkerType, String> themeColorsMap = KeyValueCache.getInstance().keyValuesMap;
        // With an empty theme map, the layout's default color is kept.
        if (!themeColorsMap.isEmpty()) {
            ColorStyler cs = new ColorStyler(adapterNotifier);
            cs.setTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.SYSTEM_BUBBLE_TEXT_COLOR));
        }
    }

    @Override
    public final void restoreState(Bundle state, ChatMessage message) {
        super.restoreState(state, message);

        // Get the saved state
        long serverSequence = state.getLong("EXTRA_SERVER_SEQUENCE", -1L);
        // Only a saved value of 0 or more replaces the field, so a saved 0 is applied. A missing
        // key reads -1 and leaves the current value.
        if (serverSequence > -1L) {
            this.serverSequence = serverSequence;
        }
    }

    @Override
    public final void updateDescription() {
        setAccessibilityDescription(messageTextView.getText().toString());
    }

    public final void setServerSequence(long serverSequence) {
        this.serverSequence = serverSequence;
    }
}
