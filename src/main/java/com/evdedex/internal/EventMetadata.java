/*
 * Wraps a JSON array that PublishEventRequest places under the request's "metadata" key.
 */
package com.evdedex.internal;

import org.json.JSONArray;

public final class EventMetadata {
    JSONArray metadata;

    public EventMetadata(JSONArray metadata) {
        this.metadata = metadata;
    }
}
