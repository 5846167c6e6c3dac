/*
 * Holds the result of MessageMasker.mask: the text to store locally, the text to send to the
 * server, whether masking applied, and the notice label, which is null when unmasked.
 */
package com.evdedex.internal;

final public class MaskedMessage {

    public String dbMessage;
    public String serverMessage;
    public boolean masked;
    public String label;

    public MaskedMessage(String dbMessage, String serverMessage, boolean isMasked, String label) {
        this.dbMessage = dbMessage;
        this.serverMessage = serverMessage;
        this.masked = isMasked;
        this.label = label;
        new StringBuilder("dbMessage: ").append(dbMessage).append(", serverMessage: ").append(serverMessage)
                .append(", isMasked: ").append(masked);
        Logger.debug("MaskedMessage");
    }
}
