/*
 * Reads an optional "csat" object from a response body into a rating, a resolution confirmation
 * text and a fill status, then decides whether the survey counts as shown. CsatShowState pairs
 * each state with an int and maps ints back to states.
 */
package com.evdedex.internal;

import org.json.JSONObject;

public final class CsatInfo {
    public int csatRate = -1;
    public String csatResolutionConfirmation;
    public FormFillStatus status;
    public CsatShowState showState = CsatShowState.NO_VALUE;

    public CsatInfo(JSONObject body) {
        JSONObject csat = body.optJSONObject("csat");
        if (csat != null && !body.isNull("csat")) {
            // isNull is true both for an absent key and for JSON null, so either case leaves the
            // rating at -1.
            csatRate = csat.isNull("csatRate") ? -1 : csat.optInt("csatRate", -1);
            csatResolutionConfirmation = csat.isNull("csatResolutionConfirmation") ? null : csat.optString("csatResolutionConfirmation", null);
            // A null or empty status becomes EMPTY through fromString; when the whole csat object
            // is missing, status stays null instead.
            status = FormFillStatus.fromString(csat.isNull("status") ? null : csat.optString("status", null));
        }

        // With no csat object the rating is -1, status is null and confirmation is null, so the
        // result is NOT_SHOWN; a rating of 4, a SKIPPED status or any confirmation text gives
        // SHOWN.
        if (csatRate <= 0 && status != FormFillStatus.SKIPPED && csatResolutionConfirmation == null) {
            showState = CsatShowState.NOT_SHOWN;
        } else {
            showState = CsatShowState.SHOWN;
        }
    }
    public enum CsatShowState {
        NO_VALUE(-1),
        NOT_SHOWN(0),
        SHOWN(1),
        NO_NEED_TO_SHOW(2);

        /**
         * Linear search over values(); an int with no matching constant, such as 7, returns
         * NO_VALUE rather than throwing.
         */
        public static CsatShowState fromValue(int value) {
            CsatShowState[] states;
            int count = (states = values()).length;

            for (int index = 0; index < count; ++index) {
                CsatShowState t = states[index];
                if (t.value == value) {
                    return t;
                }
            }

            return NO_VALUE;
        }

        public final int value;


        CsatShowState(int value) {
            this.value = value;
        }
    }


}
