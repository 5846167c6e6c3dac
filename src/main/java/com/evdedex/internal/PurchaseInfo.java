/*
 * Gson model that maps the JSON keys purchaseId and returnURL onto two string fields.
 */
package com.evdedex.internal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {

    @Expose
    @SerializedName(value = "purchaseId")
    public String purchaseId;

    @Expose
    @SerializedName(value = "returnURL")
    public String returnUrl;
}
