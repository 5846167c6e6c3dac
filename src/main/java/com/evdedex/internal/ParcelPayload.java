/*
 * Immutable holder of five values, set once through the constructor and read by field, with no
 * validation.
 */
package com.evdedex.internal;

/**
 * The values ItemCreator reads from a parcel.
 */
public final class ParcelPayload {
    public final int itemId;
    public final int storeCode;
    public final int alt;
    public final long id;
    public final int page;

    public ParcelPayload(int itemId, int storeCode, int alt, long id, int page) {
        this.itemId = itemId;
        this.storeCode = storeCode;
        this.alt = alt;
        this.id = id;
        this.page = page;
    }
}
