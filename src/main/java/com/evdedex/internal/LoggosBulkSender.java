/*
 * Sends log events in one HTTPS POST. Each event becomes JSON in a single array, which is posted
 * to the loggos path on the host given as the first argument. The request callback then forwards
 * the outcome to the inherited listener if one is set.
 */
package com.evdedex.internal;

import java.util.List;

import org.json.JSONArray;

public class LoggosBulkSender extends BulkSender {
    public static final String TAG = "csk";

    /**
     * Posts the given events as one bulk to the loggos endpoint of the given host.
     *
     * @param contacts the loggos host
     * @param events list of events to send
     */
    @Override
    public final void sendBulk(final String contacts, final List<LogEvent> events) {
        // A null host or an empty list sends nothing and never calls the listener. A null list
        // throws here when the host is non-null.
        if (contacts != null && !events.isEmpty()) {
            JSONArray jsonLoggos = new JSONArray();
            for (LogEvent event : events) {
                jsonLoggos.put(event.toJson());
            }

            PostRequest request = new PostRequest(
                    String.format("https://%s/api/loggos/log/", contacts));
            request.setBody(new JsonArrayContent(jsonLoggos));
            request.setCallback(new Callback2() {
                @Override
                public final void onSuccess(Object o) {
                    String result = (String) o;
                    Logger.log(TAG, "SendBulk onSuccess: Sent to loggos successfully " + result);
                    if (listener != null) {
                        listener.onSuccess();
                    }

                }

                @Override
                public final void onError(Throwable error) {
                    "SendBulk onError: ".concat(String.valueOf(error));
                    Logger.trace(TAG);
                    if (listener != null) {
                        // The listener gets the same list that was posted, so it can resend or
                        // drop it.
                        listener.onError(events, error);
                    }
                }
            });
            HttpSender.send(request);
        } else {
            Logger.trace(TAG);
        }
    }
}
