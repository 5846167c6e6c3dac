/*
 * Carries a purchase's inputs to TransactionRequest and receives its parsed merchant and
 * transaction.
 */
package com.evdedex.internal;

public final class PurchaseData {
    public String authToken;

    public String purchaseIntentionId;

    public PurchaseResult payments;

    public Option merchant;

    public TransactionInfo transaction;
}
