/*
 * Static factory that turns a JSON array into click actions in their original order, dispatching
 * each entry on its type string to the matching action constructor.
 */
package com.evdedex.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the click actions of a structured-content element from its "click.actions" array, by
 * each action's "type": "publishText" (TextAction), "link" (LinkAction) or "navigate"
 * (MapAction). Actions of other types, or that can't be read, are left out.
 */
public final class ClickActionFactory {
    private static final String TAG = "ClickActionFactory";

    private ClickActionFactory() {
    }

    /**
     * An empty array gives an empty list; a null array throws NullPointerException on length().
     */
    public static List<ClickAction> createActions(JSONArray actionsArray) {
        List<ClickAction> actions = new ArrayList<>();
        for (int i = 0; i < actionsArray.length(); i++) {
            JSONObject json = actionsArray.optJSONObject(i);
            // Entries that aren't objects are skipped, so ["x", {"type":"link",...}] yields one
            // action when the link parses.
            if (json == null) {
                continue;
            }
            // The try is per entry, so one bad action drops only itself, not the rest.
            try {
                String type = json.optString("type");
                if ("publishText".equals(type)) {
                    actions.add(new TextAction(json));
                } else if ("link".equals(type)) {
                    actions.add(new LinkAction(json));
                } else if ("navigate".equals(type)) {
                    actions.add(new MapAction(json));
                } else {
                    Logger.warn(TAG, "Unknown action type: " + type);
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "Can't read action: " + e.getMessage());
            }
        }
        return actions;
    }
}
