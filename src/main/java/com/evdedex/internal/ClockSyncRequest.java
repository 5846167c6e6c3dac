/*
 * Asks the server for its current time over the given socket URL and stores the local-minus-server
 * difference for one brand. getData builds the request body with the inherited requestId, and
 * getResponseHandler supplies a ClockSyncHandler. Because the handler is an inner class, it reads
 * brandId and clockOffsetStore from the request that created it, so each response updates exactly
 * that request's brand.
 */
package com.evdedex.internal;

import com.evdedex.internal.GetClockRequest.GetClockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockSyncRequest extends ApiRequest<GetClockResponse, ClockSyncRequest> {
    private static final String TAG = "dcx";

    private final String brandId;
    /**
     * Store that receives the computed offset, keyed by brandId.
     */
    private ClockOffsetStore clockOffsetStore;

    public ClockSyncRequest(ClockOffsetStore clockOffsetStore, String socketUrl, String brandId) {
        super(socketUrl);
        this.brandId = brandId;
        this.clockOffsetStore = clockOffsetStore;
    }

    @Override
    public final String getData() {
        return new GetClockRequest().toJsonString(requestId);
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final Response2<GetClockResponse, ClockSyncRequest> getResponseHandler() {
        return new ClockSyncHandler();
    }

    public final class ClockSyncHandler extends Response2 {

        @Override
        public final String getMessageType() {
            return GetClockResponse.PATH;
        }

        @Override
        public final Object parse(JSONObject json) throws JSONException {
            return parseClockResponse(json);
        }

        @Override
        public final boolean handle(Object response){
            GetClockResponse clockResponse = (GetClockResponse) response;
            // A positive result means the local clock is ahead: local 1,700 against server 1,200
            // gives 500.
            long clockDifference = System.currentTimeMillis() - clockResponse.body.currentTime;
            "The clock diff is ".concat(String.valueOf(clockDifference));
            Logger.trace(TAG);
            clockOffsetStore.setClockOffset(brandId, clockDifference);
            return true;
        }

        /**
         * Logs an error and returns null when the JSON does not form a GetClockResponse.
         */
        private static GetClockResponse parseClockResponse(JSONObject json) {
            GetClockResponse clockResponse = null;
            try {
                clockResponse = new GetClockResponse(json);
            } catch (JSONException e) {
                Logger.error(TAG, "Error parsing get clock response");
            }

            return clockResponse;
        }
    }
}
