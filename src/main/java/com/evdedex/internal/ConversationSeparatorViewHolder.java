/*
 * Row holder for a conversation separator, made of a text and a separator line. When theme colors
 * exist, both take the same theme color key. The accessibility label is the shown text.
 */
package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

public class ConversationSeparatorViewHolder extends TextViewHolder {

    private static final String TAG = "cuj";

    protected int viewMode;

    public View separatorLine;

    public ConversationSeparatorViewHolder(View itemView) {
        super(itemView);
        // Looked up once here; findViewById returns null if the layout has no view with this id.
        separatorLine = itemView.findViewById(ResourceIds.ViewId.lpui_conversation_separator_line);

        // Apply theme colors
        HashMap<Marker2.MarkerType, String> themeColorsMap = KeyValueCache.getInstance().keyValuesMap;

        // With an empty theme map, the layout's own colors are kept.
        if (!themeColorsMap.isEmpty()) {
            ColorStyler cs = new ColorStyler(adapterNotifier);
            cs.setTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.SYSTEM_CONVERSATION_SEPARATOR_TEXT_COLOR));
            // The line's background reuses the separator text color, so the line and the text
            // match.
            cs.setBackgroundColor(ResourceIds.ViewId.lpui_conversation_separator_line, themeColorsMap.get(ThemeAttributes.ThemeKey.SYSTEM_CONVERSATION_SEPARATOR_TEXT_COLOR));
        }
    }

    @Override
    public final void updateDescription() {
        setAccessibilityDescription(messageTextView.getText().toString());
    }

    public final void setViewMode(final int viewMode) {
        this.viewMode = viewMode;
    }
}
