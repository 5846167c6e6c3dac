package com.evdedex.internal;

import java.util.List;

/**
 * Callback to inform for the bulk sending results
 *
 * @param <E> error type
 */
public interface BulkSendListener<E extends Throwable> {
    /**
     * Letting the listener know that the  bulk of events was sent successfully
     */
    void onSuccess();

    /**
     * Letting the listener know an error occurred while sending the bulk of events
     *
     * @param events the events that were sent
     * @param error  an exception
     */
    void onError(List<LogEvent> events, E error);
}
