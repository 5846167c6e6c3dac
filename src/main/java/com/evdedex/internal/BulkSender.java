/*
 * Abstract base for delivering a batch of log events, with results reported to listener.
 */
package com.evdedex.internal;

import java.util.List;

public abstract class BulkSender {
    protected BulkSendListener listener;

    public abstract void sendBulk(String brandId, List<LogEvent> events);
}
