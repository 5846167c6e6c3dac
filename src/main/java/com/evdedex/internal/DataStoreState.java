package com.evdedex.internal;

/**
 * Data store state kept by AppBase.dataStore; re-created by AppBase.resetStates.
 */
public final class DataStoreState {
}
