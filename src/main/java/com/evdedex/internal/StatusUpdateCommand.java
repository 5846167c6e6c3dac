/*
 * Builds and sends an AcceptStatusRequest for one or more message sequence numbers. The status is
 * either given up front or chosen in execute(): READ when the read status key is among the
 * registry's target ids, and ACCEPT otherwise, including for a null key.
 */
package com.evdedex.internal;

import java.util.Arrays;
import java.util.List;

/**
 * Notify the agent about message's status
 */
public class StatusUpdateCommand implements Runnable2 {
    public static final String TAG = "cyw";
    private String sessionId;
    private String readStatusKey;
    /**
     * A fixed-size list when built from a single sequence number.
     */
    private List<Integer> sequenceNumbers;
    private MessageEventType status;
    private String userId;
    private EventMetadata metadata = null;

    public StatusUpdateCommand(String sessionId, String readStatusKey, String userId, int sequence) {
        // Wraps the single number in a one-element list and leaves the status null until execute()
        // chooses it.
        this(sessionId, readStatusKey, userId, Arrays.asList(new Integer[]{sequence}));
    }

    public StatusUpdateCommand(String sessionId, String readStatusKey, String userId, int sequence, MessageEventType status) {
        this(sessionId, readStatusKey, userId, Arrays.asList(new Integer[]{sequence}));
        this.status = status;
        // This constructor sends a request right away, with no metadata; a later execute() sends
        // another with the same status.
        AcceptStatusRequest request = new AcceptStatusRequest(this.sessionId, this.userId, this.status, this.sequenceNumbers);
        String tag = TAG;
        String.format("pci Sending status update request to the agent, Status: %s", new Object[]{this.status});
        Logger.debug(tag);
        SocketManager.getInstance().send(request);
    }

    public StatusUpdateCommand(String sessionId, String readStatusKey, String userId, int sequence, MessageEventType status, EventMetadata messageMetadata) {
        this(sessionId, readStatusKey, userId, Arrays.asList(new Integer[]{sequence}));
        this.status = status;
        this.metadata = messageMetadata;
    }

    public StatusUpdateCommand(String sessionId, String readStatusKey, String userId, List<Integer> sequenceNumbers) {
        this.sessionId = sessionId;
        this.readStatusKey = readStatusKey;
        this.sequenceNumbers = sequenceNumbers;
        this.userId = userId;
    }

    @Override
    public final void execute() {
        // A status passed to a constructor is kept; otherwise one is chosen and stored, so later
        // runs reuse it.
        if (this.status == null) {
            if (this.readStatusKey != null) {
                // Example: with target ids {a, b}, key b gives READ and key c gives ACCEPT.
                if (BrandRegistry.getInstance().targetIds.contains(this.readStatusKey)) {
                    this.status = MessageEventType.READ;
                } else {
                    this.status = MessageEventType.ACCEPT;
                }
            } else {
                this.status = MessageEventType.ACCEPT;
            }
        }
        AcceptStatusRequest request = new AcceptStatusRequest(this.sessionId, this.userId, this.status, this.sequenceNumbers);
        // Metadata is null unless the six-argument constructor supplied it.
        request.listener = this.metadata;
        String tag = TAG;
        String.format("Sending status update request to the agent. Sequence: %s, Status: %s", new Object[]{this.sequenceNumbers, this.status});
        Logger.debug(tag);
        SocketManager.getInstance().send(request);
    }
}
