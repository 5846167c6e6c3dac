package com.evdedex.internal;

/**
 * JSON model. The field returnUrl maps to the key "returnURL".
 */
public class PurchaseInfo {

    @Exposed
    @JsonName(value = "purchaseId")
    public String purchaseId;

    @Exposed
    @JsonName(value = "returnURL")
    public String returnUrl;
}
