package com.evdedex.internal;

/**
 * Message the web page posts through the JS bridge, read with Gson: the purchase to open.
 */
public class PurchaseMessage {
    /**
     * Purchase id.
     */
    public String a;
}
