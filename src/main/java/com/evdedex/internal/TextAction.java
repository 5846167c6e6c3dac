/*
 * Click action that sends a fixed text: the constructor requires a "text" field, and the handler
 * passes that text to the shared ConversationController. ClickableElement sorts these ahead of the
 * other actions.
 */
package com.evdedex.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAction extends ClickAction {

    public static final String TAG = "ddv";
    private String text;

    public TextAction(JSONObject json) throws JSONException {
        super(json);

        // getString throws JSONException when "text" is missing, so the whole action fails to
        // parse.
        this.text = json.getString("text");
    }

    @Override
    public final void accept(StructuredContentVisitor visitor) {

    }

    @Override
    public final ClickHandler createClickHandler(final Context context, final String brandId) {
        return new ClickHandler() {
            @Override
            public final void onClick() {
                new StringBuilder("onClick: sending text: ").append(text);
                Logger.log(TAG);
                ConversationController controller = SdkHolder.getInstance().getController();
                // brandId is passed as both of runTask's first two arguments, with the stored text
                // as the third.
                controller.runTask(brandId, brandId, text);
            }
        };
    }

    @Override
    public String toString() {
        String ret = getClass().getSimpleName() + "(\n";
        ret = "" + ret;

        return ret;
    }
}
