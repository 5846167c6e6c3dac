/*
 * Row holder for a system message. When theme colors exist, its text takes the conversation
 * controller message color. The accessibility label is the shown text, and setViewMode stores an
 * int view mode.
 */
package com.evdedex.internal;

import android.view.View;

import java.util.HashMap;

public class SystemMessageViewHolder extends TextViewHolder {

    private static final String TAG = "cug";

    protected int viewMode;

    public SystemMessageViewHolder(View itemView) {
        super(itemView);

        // Apply theme colors
        HashMap<Marker2.MarkerType, String> themeColorsMap = KeyValueCache.getInstance().keyValuesMap;

        // With an empty theme map, the layout's default color is kept.
        if (!themeColorsMap.isEmpty()) {
            ColorStyler cs = new ColorStyler(adapterNotifier);

            cs.setTextColor(ResourceIds.ViewId.lpui_message_text, themeColorsMap.get(ThemeAttributes.ThemeKey.SYSTEM_CONVERSATION_CONTROLLER_MESSAGE_TEXT_COLOR));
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
