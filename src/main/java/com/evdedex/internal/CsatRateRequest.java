/*
 * Submits a customer satisfaction rating for a conversation as an update of the "CSATRate" field,
 * together with a fill status derived from the rating. The constructor classifies the inputs once.
 * getData sends the rate, the maximum and the status with requestId. The handler parses a ReqBody
 * string response, logs a trace and accepts it.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used for sending CSAT rate for conversation
 */
public class CsatRateRequest extends ApiRequest<ReqBodyRequest.ReqBodyResponse, CsatRateRequest> {
    private final static String TAG = "ddb";

    private String conversationId;
    private int rateValue, maxRate;
    FormFillStatus status;

    public CsatRateRequest(String brandId, String conversationId, int rateValue, int maxRate) {
        super(brandId);
        this.conversationId = conversationId;
        this.rateValue = rateValue;
        this.maxRate = maxRate;
        // Both values positive, such as 4 of 5, gives FILLED. Exactly -1 and -1 gives SKIPPED. Any
        // other pair, such as 0 of 5 or -1 of 5, gives PARTIALLY_FILLED.
        if (rateValue > 0 && maxRate > 0) {
            status = FormFillStatus.FILLED;
        } else if (rateValue == -1 && maxRate == -1) {
            status = FormFillStatus.SKIPPED;
        } else {
            status = FormFillStatus.PARTIALLY_FILLED;
        }
    }

    @Override
    public final String getData() {
        return new UpdateConversationFieldRequest(conversationId, "CSATRate", rateValue, maxRate, status).toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<ReqBodyRequest.ReqBodyResponse, CsatRateRequest> getResponseHandler() {
        return new Response2<ReqBodyRequest.ReqBodyResponse, CsatRateRequest>() {
            @Override
            public boolean handle(ReqBodyRequest.ReqBodyResponse reqBodyResponse) {
                Logger.trace(TAG);
                // Accepted whatever code the reply carries.
                return true;
            }

            @Override
            public ReqBodyRequest.ReqBodyResponse parse(JSONObject jb) throws JSONException {
                return new ReqBodyRequest.ReqBodyResponse(jb);
            }

            @Override
            public String getMessageType() {
                return ".ReqBody$StringResp";
            }
        };
    }
}
