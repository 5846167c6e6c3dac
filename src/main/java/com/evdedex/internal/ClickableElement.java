/*
 * Base for elements that can be clicked. The JSON constructor reads an optional "click" object and
 * keeps its metadata array. It turns that object's actions array into ClickAction objects through
 * ClickActionFactory, then orders the list so that text actions come first.
 */
package com.evdedex.internal;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClickableElement extends BaseElement {

    public static final String TAG = "ddw";

    protected List<ClickAction> actions;
    protected JSONArray metadata;

    /**
     * Built from a type string alone, both actions and metadata stay null.
     */
    public ClickableElement(String valueType) {
        super(valueType);
    }

    public ClickableElement(JSONObject json) throws JSONException {
        super(json);

        // With no "click" object, or no actions array inside it, actions stays null, so callers of
        // getActions must handle null.
        JSONObject click = json.optJSONObject("click");
        if (click != null) {
            this.metadata = click.optJSONArray("metadata");
            JSONArray actionsArray = click.optJSONArray("actions");

            if (actionsArray != null) {
                actions = ClickActionFactory.createActions(actionsArray);
                if (actions.size() > 1) {
                    // Collections.sort is stable, so the order only changes to move TextActions
                    // ahead and keeps the original order within each group; e.g. [Link, Text, Map,
                    // Text] becomes [Text, Text, Link, Map].
                    Collections.sort(actions, actionComparator);
                }
            }
        }
    }

    public final List<ClickAction> getActions() {
        return this.actions;
    }

    public final JSONArray getMetadata() {
        return metadata;
    }

    // text actions are moved to the front
    private static Comparator<ClickAction> actionComparator = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            boolean first = o1 instanceof TextAction;
            // Returns 0 when both or neither are TextAction, -1 when only the first is, and 1 when
            // only the second is.
            return first == (o2 instanceof TextAction) ? 0 : (first ? -1 : 1);
        }
    };
}
