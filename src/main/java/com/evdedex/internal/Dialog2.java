/*
 * Parses one dialog entry: its id, participant list, dialog type and open flag, on top of the
 * channel type handled by BaseDialog. Missing keys give empty strings, an empty participants array
 * and open false.
 */
package com.evdedex.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog2 extends BaseDialog {
    public String dialogId;
    public String[] participants;
    public String dialogType;
    public boolean open;

    public Dialog2(JSONObject json) throws JSONException {
        super(json);

        this.dialogId = json.optString("dialogId");
        // A missing array becomes an empty one, so the copy loop runs zero times.
        JSONArray participants = json.optJSONArray("participants");
        if (participants == null) {
            participants = new JSONArray();
        }
        this.participants = new String[participants.length()];
        for (int i = 0; i < participants.length(); ++i) {
            this.participants[i] = participants.getString(i);
        }
        this.dialogType = json.optString("dialogType");
        this.open = json.optBoolean("open", false);
    }
}
