/*
 * Callback for clicked structured-content elements; handle receives the element's metadata array.
 */
package com.evdedex.internal;

import org.json.JSONArray;

/**
 * Receives the metadata of a structured-content element the consumer clicked.
 */
public interface JsonActionHandler {

    void handle(JSONArray metadata);
}
